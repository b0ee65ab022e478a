/*
 * Wraps one RxJava PublishSubject of strings: emit pushes to current subscribers only, and
 * getSubject exposes the subject for subscribing.
 */
package com.sytalor.sosbutton.core;

import io.reactivex.subjects.PublishSubject;

public class StringEventRelay {
    private final PublishSubject<String> subject;

    public StringEventRelay() {
        subject = PublishSubject.create();
    }

    public PublishSubject<String> getSubject() {
        return subject;
    }

    public void emit(String event) {
        subject.onNext(event);
    }
}
