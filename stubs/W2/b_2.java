// Stand-in for the outside check that rejects a parallelism below 1, from kotlinx-coroutines.
package W2;

import kotlinx.coroutines.internal.LimitedDispatcherKt;

public final class b_2 {
    public static void a(int parallelism) {
        LimitedDispatcherKt.checkParallelism(parallelism);
    }
}
