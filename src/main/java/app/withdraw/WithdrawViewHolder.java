/*
 * Holds one withdraw row's coin and price TextViews, looked up once when the holder is created so
 * binding only sets their text.
 */
package app.withdraw;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmezo.android.R;

// ViewHolder：用于显示每个提现选项
public final class WithdrawViewHolder extends RecyclerView.ViewHolder {

    /**
     * 显示金币数量的 TextView
     */
    public final TextView coinText;

    /**
     * 显示金额的 TextView
     */
    public final TextView priceText;

    /**
     * 构造函数，初始化控件
     * @param itemView RecyclerView 子项视图
     */
    public WithdrawViewHolder(View itemView) {
        super(itemView);
        // If the row layout lacks either id, the field is null and binding fails.
        coinText = itemView.findViewById(R.id.coin_text);
        priceText = itemView.findViewById(R.id.price_text);
    }
}
