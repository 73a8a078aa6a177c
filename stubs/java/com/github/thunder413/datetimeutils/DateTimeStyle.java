// Stand-in for DateTimeUtils' DateTimeStyle (not served here): java.text.DateFormat's styles.
package com.github.thunder413.datetimeutils;

public enum DateTimeStyle { FULL, LONG, MEDIUM, SHORT }
