/*
 * Supplies the candidate word stored at a given index.
 */
package com.zenvibex.prediction;

public interface CandidateWordProvider {
	String getWordAt(int num);
}
