package com.my.target;

import android.util.Log;

import androidx.annotation.Nullable;

/**
 * Основной класс логгирования
 */
//CHECKSTYLE:OFF
public final class Tracer {

    // Включено/выключено логгирование
    public static boolean enabled;

    // Основной тэг логгирования приложения
    private static final String TAG = "[" + "myTarget" + "]"; //$NON-NLS-1$

    /**
     * Использование логгирования в заданных местах как типа информационной записи в лог.
     * Ничего не выводит.
     *
     * @param message информационное сообщение
     */
    public static void logSilently(@Nullable String message) {
    }

    /**
     * Использование логгирования в заданных местах как типа сообщения об ошибке
     *
     * @param message сообщение об ошибке
     */
    public static void logIfEnabled(@Nullable String message) {
        // Nothing is written unless the static flag is set; the flag is read without
        // synchronization, so a change on another thread may be seen late.
        if (enabled) {
            // Log.e rejects a null message, so null is logged as the literal text "null" instead.
            if (message == null) {
                message = "null";
            }
            Log.e(TAG, message);
        }
    }

    /**
     * Типизированные обвязки для повторного использования
     */

    // Обвязка-заглушка для вызова логгирования в виде информационного сообщения
    public static void logStub(@Nullable String message) {
    }
}
//CHECKSTYLE:ON
