/*
 * Keeps per-key counters and timestamps for ad unlocks in SharedPreferences through SPStaticUtils,
 * plus two random hit tests. Each stored value sits under a prefix joined to the caller's key, so
 * one key gets separate entries for unlock count, last unlock time and available count. The daily
 * record count adds today's date to the key, so it starts over at 0 each day. Counts in targetMap
 * live only in memory and are lost when the process ends, unlike the stored values.
 */
package com.syberel.advert_helper.adv;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.TimeUtils;

import java.util.HashMap;
import java.util.Random;

public class AdvertController {

    //上次领取热门图标额度的时间
    private static final String LAST_HOT_ICON_UNLOCK_TIME = "last_hot_icon_unlock_time";

    //已经领取热门图标额度的数量
    private static final String UNLOCKED_NUM = "unlocked_num";

    private static final String AVAILABLE_ADV_UNLOCK_NUM = "available_adv_unlock_num";

    /**
     * Counts calls per key for createRandomNumberEvent; it is static, so all callers in the
     * process share it, and it is not persisted.
     */
    private static HashMap<Object, Integer> targetMap = new HashMap<>();

    /**
     * 每个展示对象的领取额度数量  将其存储sp中 , 查询 , 更新
     *
     * @param key
     * @return
     */
    public static int getUnLockCount(String key) {
        return SPStaticUtils.getInt(UNLOCKED_NUM+":"+key, 0);
    }

    public static void setUnLockCount(String key,int unLockCount) {
        SPStaticUtils.put(UNLOCKED_NUM+":"+key, unLockCount);
    }


    /**
     * 上次解锁时间不是今天时返回 true
     *
     * @param key
     * @return
     */

    public static boolean isNeedUnLock(String key) {
        // A key never set reads as 0 (the epoch), which is not today, so the first check for any
        // key returns true.
        long lastUnLockTime = SPStaticUtils.getLong(LAST_HOT_ICON_UNLOCK_TIME+":"+key, 0);
        return !TimeUtils.isToday(lastUnLockTime);
    }

    /**
     * 更新上次解锁时间 SP
     */
    public static void setLastUnLockTime(long lastUnLockTime, String key) {
        SPStaticUtils.put(LAST_HOT_ICON_UNLOCK_TIME +":"+key, lastUnLockTime);
    }

    /**
     * 根据rate 的概率 产生命中占比情况
     *
     * @param rate
     * @return
     */
    public static boolean crateRandomProbability(float rate) {
        Random random = new Random();
        // value is 0..99, so a hit happens with probability rate; for rate 0.3, values 0 to 29
        // hit, which is 30 of 100. rate 0 never hits and rate 1 or more always hits.
        int value = random.nextInt(100);
        float randomRate = value * 1.0f;

        boolean result;
        //随机值小于概率百分比即命中
        if (randomRate < rate * 100) {
            result = true;
        } else {
            result = false;
        }
        LogUtils.dTag("Caros", "crateRandomProbability~~ percent:" + rate + " f:" + value + " result:" + result);
        return result;
    }


    /**
     * 随机实现圈定范围内的 命中情况
     *
     * @param key
     * @param min
     * @param max
     * @return
     */
    public static boolean createRandomNumberEvent(String key, int min, int max) {
        Random random = new Random();
        boolean result = false;
        // hitCount is drawn anew on each call in [min, min+|max-min|); for min 3 and max 6 it is
        // 3, 4 or 5. Equal min and max make nextInt throw IllegalArgumentException.
        int hitCount = random.nextInt(Math.abs(max - min)) + min;
        Integer count = targetMap.get(key);
        if (count == null) {
            count = 0;
        }
        // The count grows by one per miss and is not reset on a hit, so once it reaches the
        // threshold, later calls keep returning true unless a freshly drawn hitCount is larger.
        if (count >= hitCount) {
            result = true;
        } else {
            count++;
        }
        targetMap.put(key, count);
        return result;
    }

    public static int getAvailableAdvUnlockNum(String key) {
        return SPStaticUtils.getInt(AVAILABLE_ADV_UNLOCK_NUM + "-" + key, 0);
    }

    public static void updateAvailableAdvUnlockNum(String key,int num) {
        SPStaticUtils.put(AVAILABLE_ADV_UNLOCK_NUM + "-" + key,num);
    }

    public static int getTodayRecordCount(String key) {
        // The date string becomes part of the key, so each day reads a new entry starting at 0;
        // entries from earlier days stay in storage.
        String date = TimeUtils.millis2String(System.currentTimeMillis(), "yyyy_MM_dd");
        return SPStaticUtils.getInt(key + ":" + date, 0);
    }
    public static void setTodayRecordCount(String key,int num) {
        String date = TimeUtils.millis2String(System.currentTimeMillis(), "yyyy_MM_dd");
        SPStaticUtils.put(key + ":" + date, num);
    }

    public static int getUsedCount(String key) {
        // Stored under the key exactly as given, with no prefix.
        return SPStaticUtils.getInt(key, 0);
    }
    public static void setUsedCount(String key,int num) {
        SPStaticUtils.put(key, num);
    }

}
