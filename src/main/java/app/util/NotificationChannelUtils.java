/*
 * Deletes each of the app's notification channels whose ID is not in the given keep list; IDs in
 * the list with no existing channel are ignored.
 */
package app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import java.util.List;

// 通知渠道工具类
public class NotificationChannelUtils {
    /**
     * 删除不在列表中的通知渠道
     * @param context 上下文
     * @param idList 需要保留的渠道ID
     */
    public static void cleanupChannels(Context context, String[] idList) {
        // 获取通知管理器
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 获取通知渠道列表
        List<NotificationChannel> channels = notificationManager.getNotificationChannels();
        for (NotificationChannel channel : channels) {
            String id = channel.getId();
            boolean exists = false;
            // A linear scan per channel; an empty idList deletes every channel.
            for (String channelId : idList) {
                if (id.equals(channelId)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                // Deletion goes by ID, so the keep list must hold the exact, case-sensitive
                // channel IDs.
                notificationManager.deleteNotificationChannel(id);
            }
        }
    }
}
