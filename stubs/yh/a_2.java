// Stand-in for an obfuscated subject: h0() creates it, f(value) emits. Hands on to RxJava2's
// BehaviorSubject.
package yh;

import io.reactivex.subjects.BehaviorSubject;

public class a_2<T> {
    private final BehaviorSubject<T> subject = BehaviorSubject.create();

    public static <T> a_2<T> h0() {
        return new a_2<>();
    }

    public void f(T value) {
        subject.onNext(value);
    }
}
