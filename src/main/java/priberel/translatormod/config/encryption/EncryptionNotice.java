/*
 * Shared, thread-safe first-in-first-out queue of pending user notices, each a translation key
 * plus format arguments. TranslatorConfig enqueues them during load and key changes, and a
 * consumer drains them with poll, which returns null once the queue is empty.
 */
package priberel.translatormod.config.encryption;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class EncryptionNotice {
    private static final ConcurrentLinkedQueue<Notice> PENDING = new ConcurrentLinkedQueue<>();

    private EncryptionNotice() {
    }

    public static void enqueue(String translationKey, Object... args) {
        // The argument array is stored exactly as passed in.
        PENDING.add(new Notice(translationKey, args));
    }

    public static Notice poll() {
        return PENDING.poll();
    }

    public static final class Notice {
        private final String translationKey;
        private final Object[] args;

        private Notice(String translationKey, Object[] args) {
            this.translationKey = translationKey;
            this.args = args;
        }

        public String translationKey() {
            return translationKey;
        }

        public Object[] args() {
            return args;
        }
    }
}
