/*
 * Builds a one-line crash description from a throwable. It walks to the innermost cause, picks a
 * stack frame from it, and formats the exception's simple class name, that frame and the thread
 * name. The configured package prefixes do two jobs: they choose the frame, which is the first one
 * whose class starts with a prefix, and they are stripped from that frame's class name in the
 * output.
 */
package com.zenvibex.minuum.analytics.ga;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class CrashDescriber implements ThrowableDescriber {

    List<String> ignoredPackages;
    
    public CrashDescriber(Context context, String[] ignoredPackages) {
        this.ignoredPackages = Arrays.asList(ignoredPackages);
    }
    
    /**
     * Follows getCause until it returns null and returns the innermost throwable, or t itself when
     * it has no cause.
     */
    Throwable rootCause(Throwable t) {
        while (t.getCause() != null) {
            t = t.getCause();
        }
        return t;
    }
    
    /**
     * Returns null only for an empty or missing stack; if no frame's class matches a prefix, the
     * top frame is used instead.
     */
    StackTraceElement findAppFrame(Throwable t) {
        StackTraceElement[] stack = t.getStackTrace();
        StackTraceElement result = null;
        if (stack == null || stack.length == 0) {
            result = null;
        } else {
            for (StackTraceElement e : stack) {
                String className = e.getClassName();
                boolean part = false;
                for (String p : ignoredPackages) {
                    if (className.startsWith(p)) part = true;
                }
                
                if (part) {
                    result = e;
                    break;
                }
            }
            if (result == null) {
                result = stack[0];
            }
        }
        return result;
    }

    @Override
    public String describe(Thread t, Throwable throwable) {
        Throwable t2 = rootCause(throwable);
        StackTraceElement frame = findAppFrame(t2);
        StringBuilder builder = new StringBuilder();
        builder.append(t2.getClass().getSimpleName());
        if (frame != null) {
            
            String framename = frame.getClassName();
            if (framename != null) {
                for (String p : ignoredPackages) {
                    if (framename.startsWith(p)) {
                        // Only the first matching prefix is stripped, and the dot that followed it
                        // stays in the name.
                        framename = framename.substring(p.length(), framename.length());
                        break;
                    }
                }
            } else {
                framename = "unknown";
            }
            
            builder.append(String.format(" (@%s:%s:%s)", framename, frame.getMethodName(), frame.getLineNumber()));
        }
        // The thread part is left out when the thread is null or its name is empty.
        if (t != null && t.getName() != null && t.getName().length() > 0) {
            builder.append(String.format(" {%s}", t.getName()));
        }
        return builder.toString();
    }

}
