/*
 * Worker-thread job, posted by forgetWord, that asks the engine to forget the given word.
 */
package com.zenvibex.minuum.service;

class ForgetWordTask implements Runnable {
    final DisambiguationService service;
    private final String word;

    ForgetWordTask(DisambiguationService service, String word) {
        this.service = service;
        this.word = word;
    }

    @Override
    public void run() {
        this.service.engine.forget(word);
    }
}
