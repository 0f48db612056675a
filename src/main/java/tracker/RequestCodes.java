/*
 * Hands out request codes from a shared static set under the class lock; obtain adds a code and
 * release removes it.
 */
package tracker;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * 权限申请的请求码：申请时取一个未占用的，结果回来后释放
 */
public final class RequestCodes {

    private static final Set<Integer> IN_USE = new HashSet<>();

    private static final Random RANDOM = new Random();

    private RequestCodes() {}

    /** 取一个未占用的请求码（1～65535，随机取以免与页面自己的请求码相同） */
    public static synchronized int obtain() {
        int code;
        do {
            // nextInt(65535) yields 0 to 65534, so adding 1 gives 1 to 65535; a draw already in
            // use is repeated.
            code = RANDOM.nextInt(65535) + 1;
        } while (!IN_USE.add(code));
        return code;
    }

    public static synchronized void release(int requestCode) {
        IN_USE.remove(requestCode);
    }
}
