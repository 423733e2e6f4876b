/*
 * Relays each CleanCallback event to a TaskControlImpl: start becomes stop, success becomes
 * finish, failure becomes reset, finish becomes cancel, and progress becomes a timed wait of the
 * same milliseconds.
 */
package com.xiaomi.cache;

class ControlForwarder implements CleanCallback {
    final TaskRunnerThread runner;
    final TaskControlImpl control;

    public ControlForwarder(TaskRunnerThread runner, TaskControlImpl control) {
        this.runner = runner;
        this.control = control;
    }

    @Override
    public void onStart() {
        this.control.stop();
    }

    @Override
    public void onSuccess() {
        this.control.finish();
    }

    @Override
    public void onFailure() {
        this.control.reset();
    }

    @Override
    public void onFinish() {
        this.control.cancel();
    }

    @Override
    public void onProgress(long millis) {
        this.control.waitFor(millis);
    }

}
