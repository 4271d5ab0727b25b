/*
 * Plain classes used as events, each carrying a few public fields or none; a receiver tells them
 * apart by class, so classes with the same fields still mean different things.
 */
package com.quanolio.weicai.common;

import com.quanolio.weicai.model.RespAccount;
import com.quanolio.weicai.model.RespQuotationList;
import com.quanolio.weicai.model.RespTryLuck;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 各类事件
 */
public class EventModels   {

    /**
     * Two public strings whose meaning the sender decides.
     */
    public static class StringPairEvent {
        public String first;
        public String second;

        public StringPairEvent(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * EmptyEvent, RefreshEvent, LogoutEvent, ExitEvent, ReloadEvent, StopEvent and CloseEvent have
     * no fields and carry nothing but their type.
     */
    public static class EmptyEvent {

    }

    /**
     * Pairs a luck id with the RespTryLuck result for it.
     */
    public static class TryLuckEvent {
        public int luckId;
        public RespTryLuck tryLuck;

        public TryLuckEvent(int luckId, RespTryLuck tryLuck) {
            this.luckId = luckId;
            this.tryLuck = tryLuck;
        }
    }

    /**
     * Carries a single int value.
     */
    public static class IntValueEvent {
        public int value;

        public IntValueEvent(int value) {
            this.value = value;
        }
    }

    /**
     * Carries an order id alone, with no time value.
     */
    public static class TimestampEvent {
        public long orderId;

        public TimestampEvent(long orderId) {
            this.orderId = orderId;
        }
    }

    /**
     * Pairs an order id with its order state code.
     */
    public static class TimeCountEvent {
        public long orderId;
        public int orderState;

        public TimeCountEvent(long orderId, int orderState) {
            this.orderId = orderId;
            this.orderState = orderState;
        }
    }
    /**
     * Carries a goods id and an after-sale status code.
     */
    public static class TimeIndexEvent {
        public long goodsId;
        public int afterSaleStatus;

        public TimeIndexEvent(long goodsId, int afterSaleStatus) {
            this.goodsId = goodsId;
            this.afterSaleStatus = afterSaleStatus;
        }
    }
    /**
     * CountEvent, CodeEvent and PageEvent each carry only a room id and differ only by class.
     */
    public static class CountEvent {
        public int roomId;

        public CountEvent(int roomId) {
            this.roomId = roomId;
        }
    }

    public static class CodeEvent {
        public int roomId;

        public CodeEvent(int roomId) {
            this.roomId = roomId;
        }
    }

    /**
     * Has no constructor taking the account, so the field is set after creating it with the
     * default constructor.
     */
    public static class AccountEvent {
        public RespAccount account;
    }

    /**
     * Wraps the opensdk BaseResp imported above, not the model BaseResp that ApiClient parses.
     */
    public static class BaseRespEvent {
        public BaseResp response;

        public BaseRespEvent(BaseResp response) {
            this.response = response;
        }
    }

    public static class RefreshEvent {
    }

    public static class PageEvent {
        public int roomId;

        public PageEvent(int roomId) {
            this.roomId = roomId;
        }
    }

    public static class LogoutEvent {

    }

    public static class ExitEvent {

    }

    public static class ReloadEvent {

    }

    /**
     * Carries a RespQuotationList.
     */
    public static class QuotationEvent {
        public RespQuotationList quotation;

        public QuotationEvent(RespQuotationList quotation) {
            this.quotation = quotation;
        }
    }

    public static class StopEvent {
    }

    public static class CloseEvent {
    }

    /**
     * Carries one message string.
     */
    public static class MessageEvent {
        public String message;

        public MessageEvent(String message) {
            this.message = message;
        }
    }
}
