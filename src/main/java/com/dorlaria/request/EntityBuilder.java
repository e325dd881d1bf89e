package com.dorlaria.request;

import com.dorlaria.app.BaseApp;

public class EntityBuilder {
    public static class WithdrawTemp{
        public long userId;
        public String withdrawType;
        public double integralAmount;
    }
    /**
     * Builds a withdraw request for the current user; withdrawType is always "WX" and point
     * becomes integralAmount.
     */
    public static WithdrawTemp buildWithdrawRequest(double point){
        WithdrawTemp his = new WithdrawTemp();
        his.userId = BaseApp.getUserId();
        his.withdrawType = "WX";
        his.integralAmount = point;
        return his;
    }
}
