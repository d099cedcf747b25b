// Stand-in for RxJava's Consumer: takes each value it is given.
package io.reactivex.c;

public interface d<T> {

    void a(T value);
}
