package app.withdraw;

// 选项数据类
public final class WithdrawOption {

    /**
     * 对应显示的金币数量
     */
    public final int coins;

    /**
     * 对应的人民币金额
     */
    public final double money;

    /**
     * 构造函数
     * @param coins 金币
     * @param money 人民币
     */
    public WithdrawOption(int coins, double money) {
        // Stored as given. Nothing checks that coins match money.
        this.coins = coins;
        this.money = money;
    }
}
