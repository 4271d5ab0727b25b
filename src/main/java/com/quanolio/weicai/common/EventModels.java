package com.quanolio.weicai.common;

import com.quanolio.weicai.model.RespAccount;
import com.quanolio.weicai.model.RespQuotationList;
import com.quanolio.weicai.model.RespTryLuck;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 各类事件
 */
public class EventModels   {

    public static class StringPairEvent {
        public String first;
        public String second;

        public StringPairEvent(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }

    public static class EmptyEvent {

    }

    public static class TryLuckEvent {
        public int code;
        public RespTryLuck tryLuck;

        public TryLuckEvent(int code, RespTryLuck tryLuck) {
            this.code = code;
            this.tryLuck = tryLuck;
        }
    }

    public static class IntValueEvent {
        public int value;

        public IntValueEvent(int value) {
            this.value = value;
        }
    }

    public static class TimestampEvent {
        public long timestamp;

        public TimestampEvent(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    public static class TimeCountEvent {
        public long time;
        public int count;

        public TimeCountEvent(long time, int count) {
            this.time = time;
            this.count = count;
        }
    }
    public static class TimeIndexEvent {
        public long time;
        public int index;

        public TimeIndexEvent(long time, int index) {
            this.time = time;
            this.index = index;
        }
    }
    public static class CountEvent {
        public int count;

        public CountEvent(int count) {
            this.count = count;
        }
    }

    public static class CodeEvent {
        public int code;

        public CodeEvent(int code) {
            this.code = code;
        }
    }

    public static class AccountEvent {
        public RespAccount account;
    }

    public static class BaseRespEvent {
        public BaseResp response;

        public BaseRespEvent(BaseResp response) {
            this.response = response;
        }
    }

    public static class RefreshEvent {
    }

    public static class PageEvent {
        public int page;

        public PageEvent(int page) {
            this.page = page;
        }
    }

    public static class LogoutEvent {

    }

    public static class ExitEvent {

    }

    public static class ReloadEvent {

    }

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

    public static class MessageEvent {
        public String message;

        public MessageEvent(String message) {
            this.message = message;
        }
    }
}
