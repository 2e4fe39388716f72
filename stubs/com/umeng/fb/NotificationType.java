// Stand-in for the Umeng feedback SDK's notice type (an analytics service, not rebuilt).
package com.umeng.fb;

public enum NotificationType {
    NotificationBar
}
