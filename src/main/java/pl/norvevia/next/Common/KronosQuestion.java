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
	
	public void AddAnswer(KronosFrame frame)
	{
		Answers.add(frame.partIndex, frame);
		
		int finalIndex = -1;
		
		for(int i = 0; i< Answers.size(); i++)
		{
			if(frame.frameDirection == 6)
			{
				finalIndex = i;
				break;
			}
		}
		
		if(finalIndex != -1 && finalIndex == Answers.size())
			AnswerComplete = true;
		else
			AnswerComplete = false;
	}
	
	public String GetAnswer()
	{
		StringBuilder sb = new StringBuilder("");
		
		for(int i = 0; i< Answers.size(); i++) {
			sb.append(Answers.get(i).getBody());
		}
		
		return sb.toString();
		
	}
	
}
