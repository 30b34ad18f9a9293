package com.mirevio.pad.vo;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An error record (data_type "error"): a code such as "01.10404", a description, named details
 * and the stack trace of the cause. Made with the Builder.
 */
public class ImgoErrorStatisticsData extends ImgoBaseStatisticsData {
    private String error_code;
    private String error_desc;
    private Map<String, Object> error_detail = new LinkedHashMap<String, Object>();
    private String error_message;

    public String getError_code() {
        return error_code;
    }

    public String getError_desc() {
        return error_desc;
    }

    public Map<String, Object> getError_detail() {
        return error_detail;
    }

    public String getError_message() {
        return error_message;
    }

    public static class Builder {
        private final ImgoErrorStatisticsData data = new ImgoErrorStatisticsData();

        public Builder addErrorCode(String code) {
            data.error_code = code;
            return this;
        }

        public Builder addErrorDesc(String desc) {
            data.error_desc = desc;
            return this;
        }

        public Builder addErrorDetail(String name, Object value) {
            data.error_detail.put(name, value);
            return this;
        }

        /**
         * A null cause leaves the message empty.
         */
        public Builder addErrorMessage(Throwable cause) {
            data.error_message = Log.getStackTraceString(cause);
            return this;
        }

        public ImgoErrorStatisticsData build() {
            data.setData_type("error");
            return data;
        }
    }
}
