/*
 * Defines a fixed table of notification kinds. Each kind carries a numeric id, a title and text
 * (several are "{0}" placeholders), a delay in seconds, an hour pair and a tag. byId finds a kind
 * by scanning the constants in declaration order. realTypes and welcomeTypes select kinds by
 * constant-name prefix, so renaming a constant changes which list it appears in.
 */
package com.core.notification;

import java.util.ArrayList;
import java.util.List;

public enum NotificationType {

    WELCOME_BONUS( 11,
            "БОНУС ПРИВЕТСТВЕННЫЙ!",
            "Предложение активно всего 24 часа!",
            3600, 0, 0, "cashier:eightdays1"),
    /**
     * The delay here is 3600*23 = 82800 seconds, one hour short of a day.
     */
    WELCOME_BONUS_2( 24,
            "БОНУС ПРИВЕТСТВЕННЫЙ!",
            "Предложение активно всего 24 часа!",
            3600*23, 0, 0, "cashier:eightdays1"),
    MOBILE_BONUS( 12,
            "5$ БЕСПЛАТНО!",
            "Подарок новому игроку! Заходите!",
            60 * 10, 0, 0, "start"),
    /**
     * 3600*24 + 1800 = 88200 seconds, which is 24.5 hours.
     */
    DEMO_BONUS_24( 25,
            "{0}",
            "{0}",
            3600*24 + 1800, 0, 0, "start"),
    /**
     * The REAL_ kinds pair hours 12 and 22 up to the 48-hour kind, then 20 and 22 from the 96-hour
     * kind on.
     */
    REAL_BONUS_2( 14,
            "{0}",
            "{0}",
            3600 * 2, 12, 22, "cashier"),
    REAL_BONUS_24( 15,
            "{0}",
            "{0}",
            3600 * 24, 12, 22, "cashier"),
    REAL_BONUS_48( 16,
            "{0}",
            "{0}",
            3600 * 48, 12, 22, "cashier"),
    REAL_BONUS_96( 17,
            "{0}",
            "{0}",
            3600 * 96, 20, 22, "cashier"),
    REAL_BONUS_168( 18,
            "{0}",
            "{0}",
            3600 * 168, 20, 22, "cashier"),
    REAL_BONUS_288( 19,
            "{0}",
            "{0}",
            3600 * 288, 20, 22, "cashier"),
    REAL_BONUS_408( 20,
            "{0}",
            "{0}",
            3600 * 408, 20, 22, "cashier"),
    REAL_BONUS_528( 21,
            "{0}",
            "{0}",
            3600 * 528, 20, 22, "cashier"),
    /**
     * 3600*648 = 2332800 seconds, the largest delay here and well within int range.
     */
    REAL_BONUS_648( 22,
            "{0}",
            "{0}",
            3600 * 648, 20, 22, "cashier"),
    ;

    private int id;
    private String title;
    private String text;
    private int periodSecond;
    private int rangeHourFrom;
    private int rangeHourTo;
    private String tag;

    NotificationType(int id, String title, String text, int periodSecond, int rangeHourFrom, int rangeHourTo, String tag) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.periodSecond = periodSecond;
        this.rangeHourFrom = rangeHourFrom;
        this.rangeHourTo = rangeHourTo;
        this.tag = tag;
    }

    /**
     * Returns the first constant whose id equals the argument, or null if none does. The ids in
     * the table are distinct, so at most one constant matches.
     */
    public static NotificationType byId(int id) {
        for (NotificationType notify : NotificationType.values()) {
            if (id == notify.id) {
                return notify;
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call, in declaration order; with the current constants it holds
     * the nine REAL_ kinds.
     */
    public static List<NotificationType> realTypes() {
        List<NotificationType> types = new ArrayList<>();
        for (NotificationType type : NotificationType.values()) {
            if (type.name().startsWith("REAL_")) types.add(type);
        }
        return types;
    }

    /**
     * Filters the same way by the WELCOME_ prefix, which currently yields the two welcome kinds.
     */
    public static List<NotificationType> welcomeTypes() {
        List<NotificationType> types = new ArrayList<>();
        for (NotificationType type : NotificationType.values()) {
            if (type.name().startsWith("WELCOME_")) types.add(type);
        }
        return types;
    }


    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public int getPeriodSecond() {
        return periodSecond;
    }

    public int getRangeHourFrom() {
        return rangeHourFrom;
    }

    public int getRangeHourTo() {
        return rangeHourTo;
    }

    public String getTag() {
        return tag;
    }
}
