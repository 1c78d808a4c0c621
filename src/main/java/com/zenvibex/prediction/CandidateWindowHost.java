/*
 * Combines the candidate window operations with lookup of the word at an index in one type.
 */
package com.zenvibex.prediction;

public interface CandidateWindowHost extends CandidateWindow, CandidateWordProvider{

}
