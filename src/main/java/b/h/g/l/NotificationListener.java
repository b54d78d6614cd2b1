/*
 * Callback that receives two int arguments and a typed payload for each notification.
 */
package b.h.g.l;

public interface NotificationListener<T> {
    void onNotification(int first, int second, T data);
}
