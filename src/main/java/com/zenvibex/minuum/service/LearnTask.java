/*
 * Worker-thread job, posted by learnWordWithFlags, that hands the cleaned word, its increment and
 * the userInput flag to the engine's learn call.
 */
package com.zenvibex.minuum.service;

class LearnTask implements Runnable {
    final DisambiguationService service;
    private final String word;
    private final int frequency;
    private final boolean userInput;

    LearnTask(DisambiguationService service, String word, int frequency, boolean userInput) {
        this.service = service;
        this.word = word;
        this.frequency = frequency;
        this.userInput = userInput;
    }

    @Override
    public void run() {
        this.service.engine.learn(word, frequency, userInput);
    }
}
