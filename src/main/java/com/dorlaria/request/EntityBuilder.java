/*
 * Builds the body for a withdrawal of type "WX" for the given integral amount, filled with the
 * current user's id from BaseApp.
 */
package com.dorlaria.request;

import com.dorlaria.app.BaseApp;

public class EntityBuilder {
    public static class WithdrawTemp{
        public long userId;
        public String withdrawType;
        public double integralAmount;
    }
    public static WithdrawTemp buildWithdrawRequest(double point){
        WithdrawTemp withdraw = new WithdrawTemp();
        withdraw.userId = BaseApp.getUserId();
        withdraw.withdrawType = "WX";
        withdraw.integralAmount = point;
        return withdraw;
    }
}
