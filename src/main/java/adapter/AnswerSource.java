/*
 * Contract for adapters that load answer lists into grid cells and create blank answer sets.
 */
package adapter;

import game.model.RoundResult;

import java.util.List;

public interface AnswerSource {
 int applyAnswers(List answerTexts, List protectedCells);
 RoundResult createAnswers();
}
