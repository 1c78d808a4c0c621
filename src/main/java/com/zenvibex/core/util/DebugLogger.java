/*
 * Console logger shared through the static instance field; each printed line gets a level prefix
 * and a tag naming the calling class, method and line, taken from the current thread's stack.
 */
package com.zenvibex.core.util;

public class DebugLogger
  implements Logger {
    public static Logger instance = new DebugLogger();
    int level = 5;
    boolean enabled = true;

    private DebugLogger() {}

    String callerTag() {
        if (this.enabled) {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            int offset = -1;
            for (int i = 0; i < elements.length; ++i) {
                StackTraceElement element = elements[i];

                if (element.getMethodName().equals("getStackTrace")) {
                    offset = i;
                }
                if ((offset != -1) && (i == offset + 3)) {
                    String sourceFile = element.getClassName().substring(element.getClassName().lastIndexOf(".") + 1, element.getClassName().length());
                    return new StringBuilder(String.valueOf("Minuum")).append(" ").append(sourceFile).append(".").append(element.getMethodName()).append(":").append(element.getLineNumber()).toString();
                }
            }
        }
        String s = "Minuum";
        return s;
    }

    @Override
    public int debug(String message) {
        // With level at its initial 5 this prints nothing; 1 is returned either way.
        if (this.level <= 3) {
            System.out.println("d/" + callerTag() + ": " + message);
        }
        return 1;
    }

    @Override
    public int warn(Object... items) {
        // Each item is followed by one space and must be non-null, since toString is called on it;
        // -1 means level exceeded 5 and nothing was printed.
        if (this.level <= 5) {
            StringBuilder item = new StringBuilder();
            for (Object param : items) {
                item.append(param.toString());
                item.append(" ");
            }
            System.out.println("w/" + callerTag() + ": " + item.toString());
            return 1;
        }
        return -1;
    }
}
