package com.velvinex.metrics;

/**
 * One event of a call session, encoded by VigoCallInformation.
 */
class VigoCallEvent {
    Type type;
    long timestamp;
    int duration;
    int code;
    long value;
    String extra;

    enum Type {
        START(1), CONNECTED(2), STOP(3), ERROR(4);

        private final byte id;

        /**
         * getId gives the byte for each type; ids 1 to 4 must stay as they are.
         */
        Type(int id) {
            this.id = (byte) id;
        }

        byte getId() {
            return id;
        }
    }
}
