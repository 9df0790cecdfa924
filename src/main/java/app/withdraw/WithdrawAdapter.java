/*
 * Binds the withdraw options list to RecyclerView rows, showing each option's coins and money.
 * Each row gets a ClickActionListener with action 0 that carries this adapter and the option.
 * items and host are set from outside, and items must be non-null before the list is laid out
 * because getItemCount and binding read it directly.
 */
package app.withdraw;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.core.ActivityHolder;

import com.obmezo.android.R;

import java.util.List;

// 适配器：用于将提现选项列表绑定到 RecyclerView
public final class WithdrawAdapter extends RecyclerView.Adapter<WithdrawViewHolder> {

    /**
     * 数据源，存储所有提现选项
     */
    public List<WithdrawOption> items;

    /**
     * ClickActionListener reads this to reach the activity; while it is null, row clicks do
     * nothing.
     */
    public ActivityHolder host;

    /**
     * 创建 ViewHolder 时加载布局
     */
    @Override
    public WithdrawViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 加载自定义布局 item_withdraw_option.xml
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_withdraw_option, parent, false);
        return new WithdrawViewHolder(view);
    }

    /**
     * 绑定数据到指定子项
     * @param holder ViewHolder 实例
     * @param position 当前位置
     */
    @Override
    public void onBindViewHolder(WithdrawViewHolder holder, int position) {
        // 获取当前位置的数据项
        WithdrawOption option = items.get(position);

        // 设置显示内容：金币数量
        holder.coinText.setText(option.coins + "金币");

        // 设置右侧人民币显示
        holder.priceText.setText("= ¥" + option.money);

        // 设置点击监听器
        holder.itemView.setOnClickListener(new ClickActionListener(0, this, option));
    }

    /**
     * 获取列表总数
     * @return 数据项总数
     */
    @Override
    public int getItemCount() {
        return items.size();
    }
}
