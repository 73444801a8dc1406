package ui;

public class AdConfig {
    /**
     * Every adInterval-th grid cell is an ad row. util.AppUtils.loadItems sets it from
     * R.string.ad_interval; it reads 0 until then.
     */
    public static int adInterval;
}
