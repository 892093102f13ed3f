/*
 * Extends a frame with the parts of its answer: AddAnswer slots each answer frame by partIndex and
 * recomputes AnswerComplete, and GetAnswer joins the bodies in part order.
 */
package pl.norvevia.next.Common;

import java.util.ArrayList;

public class KronosQuestion extends KronosFrame
{
	public boolean ConfirmACK;
	public boolean OnlyAck;
	public long ValidTime;
	public byte Counter;
	public boolean AnswerComplete;
	public ArrayList<KronosFrame> Answers;
	public long LastSendFrameTime;
	
	public KronosQuestion()
	{
		ConfirmACK = false;
		OnlyAck = false;
		ValidTime = 0;
		Counter = 0;
		AnswerComplete = false;
		Answers = new ArrayList<KronosFrame>(0);
		LastSendFrameTime = 0;
	}
	
	/**
	 * Example: parts 0 and 2, with 2 marked ftAnswerEnd, give [f0, null, f2] and stay incomplete
	 * until part 1 arrives; a repeated part replaces the earlier one.
	 */
	public void AddAnswer(KronosFrame frame)
	{
		while(Answers.size() <= frame.partIndex)
			Answers.add(null);
		Answers.set(frame.partIndex, frame);
		
		int finalIndex = -1;
		
		for(int i = 0; i< Answers.size(); i++)
		{
			if(Answers.get(i) != null && Answers.get(i).frameDirection == Consts.FrameDirection.ftAnswerEnd)
			{
				finalIndex = i;
				break;
			}
		}
		
		if(finalIndex != -1 && finalIndex + 1 == Answers.size() && !Answers.contains(null))
			AnswerComplete = true;
		else
			AnswerComplete = false;
	}
	
	/**
	 * Call only when complete, as a null gap throws.
	 */
	public String GetAnswer()
	{
		StringBuilder sb = new StringBuilder("");
		
		for(int i = 0; i< Answers.size(); i++) {
			sb.append(Answers.get(i).getBody());
		}
		
		return sb.toString();
		
	}
	
}
