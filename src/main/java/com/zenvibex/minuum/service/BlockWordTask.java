/*
 * Worker-thread job, posted by deletePage, that passes the given word to the engine's
 * emojiRecentAdd call.
 */
package com.zenvibex.minuum.service;

class BlockWordTask implements Runnable {
    final DisambiguationService service;
    private final String word;

    BlockWordTask(DisambiguationService service, String word) {
        this.service = service;
        this.word = word;
    }

    @Override
    public void run() {
        service.engine.emojiRecentAdd(word);
    }
}
