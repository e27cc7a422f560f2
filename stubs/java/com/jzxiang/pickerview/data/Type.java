// Stand-in for TimePickerDialog's com.jzxiang.pickerview.data.Type: which fields are picked.
package com.jzxiang.pickerview.data;

public enum Type {
    /** Year, month, day, hour and minute. */
    ALL
}
