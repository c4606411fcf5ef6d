/*
 * Enumerates the three tools, each with a display title, a notification id and a small icon;
 * ToolkitManager posts and cancels each tool's notification under that id and reuses it as the
 * pending-intent request code.
 */
package com.garmerex.util.disastertoolkit;

public enum Toolkit {
    ALARM("Alarm", 493889, R.drawable.notif_alarm),
    FLASH_LIGHT("Flashlight", 360850, R.drawable.notif_flashlight),
    STROBE("Strobe light", 6853016, R.drawable.notif_flashlight);

    public String getTitle() {
        return mTitle;
    }

    /**
     * Enum constants are shared process-wide, so a new title shows in every later notification for
     * that tool.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    public int getNotificationId() {
        return mNotificationId;
    }

    public int getNotificationIcon() {
        return mNotificationIcon;
    }

    public void setNotificationIcon(int notificationIcon) {
        mNotificationIcon = notificationIcon;
    }

    private String mTitle;
    private int mNotificationId;
    private int mNotificationIcon;

    Toolkit(String title, int notificationId, int notificationIcon) {
        this.mTitle = title;
        this.mNotificationId = notificationId;
        this.mNotificationIcon = notificationIcon;
    }
}
