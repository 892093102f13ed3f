/*
 * Queues outgoing question frames, at most one per frame type, and collects their answers.
 * GetKronosQuestion and GetKronosQuestionRegistration pick the first question due for sending: not
 * acknowledged, sent fewer than 3 times and last sent over 5 s ago. Each pick raises Counter,
 * stamps LastSendFrameTime and gives resends a new GUID. SetACK marks a question acknowledged,
 * after which AddAnswer stores answer parts matched by type and GUID and GetAnswer reads them back
 * by part index. SetNACK, RemoveQuestion and RemoveTimeouted cover failed or exhausted questions.
 * All of this state lives in questionList, guarded by bufferLock.
 */
package pl.norvevia.next.Communication;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.Common.GUID;
import pl.norvevia.next.Common.KronosFrame;
import pl.norvevia.next.Common.KronosQuestion;
import pl.norvevia.next.Common.TimeFunctions;
import pl.norvevia.next.KronosTypes.KBool;
import pl.norvevia.next.KronosTypes.KInt32;
import pl.norvevia.next.KronosTypes.KString;

public class KronosQuestionBuffer
{
	/**
	 * Reentrant, so SetNACK can call RemoveQuestion while it already holds the lock.
	 */
	private ReentrantLock bufferLock = new ReentrantLock();
	private ArrayList<KronosQuestion> questionList = new ArrayList<KronosQuestion>(0);
	
	/**
	 * Same value as Count.
	 */
	public int Length()
	{
		return questionList.size();
	}
	
	public void Clear()
	{
		bufferLock.lock();
		try {
			questionList.clear();
		} finally {
			bufferLock.unlock();
		}
	}
	
	/** Sprawdzanie czy sa jakies pytania do wyslania */
	private Boolean HasQuestionToSend(KInt32 index)
	{
		// Callers hold bufferLock; index gets the first due position or stays -1. Example: last
		// sent at 100, it is due at 106 but not at 105.
		index.Value = -1;
		for (int i = 0; i < questionList.size(); i++)
		{
			if ((questionList.get(i) != null) && 
				(questionList.get(i).LastSendFrameTime + 5L < TimeFunctions.GetUnixNowTime()) && 
				(!questionList.get(i).ConfirmACK) &&
				(questionList.get(i).Counter < 3))
			{
				index.Value = i;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same test as HasQuestionToSend limited to console registration frames, so registration can
	 * be sent while other questions wait.
	 */
	private Boolean HasQuestionToSendRegister(KInt32 index)
	{
		index.Value = -1;
		for (int i = 0; i < questionList.size(); i++)
		{
			if ((questionList.get(i) != null) && (questionList.get(i).frameType == Consts.FrameType.ftConsoleRegistration) && 
				(questionList.get(i).LastSendFrameTime + 5L < TimeFunctions.GetUnixNowTime()) && 
				(!questionList.get(i).ConfirmACK) &&
				(questionList.get(i).Counter < 3))
			{
				index.Value = i;
				return true;
			}
		}
		return false;
	}
	
	/** Usuniecie questionow, na ktore juz nie ma co czekac */
	public boolean RemoveTimeouted(ArrayList<FrameInfo> listout)
	{
		// The result tracks listout's total size, so entries already in it before the call also
		// give true.
		boolean result = false;
		bufferLock.lock();
		try {
		for (int i = 0; i < questionList.size(); i++)
		{
			// Nothing is removed here; matches are only reported. An OnlyAck question qualifies
			// while it is not ACKed, and any other question while its answer is incomplete. In
			// both cases it qualifies only once all 3 sends are spent and the last is more than
			// 5 s old.
			if ((!questionList.get(i).AnswerComplete || questionList.get(i).OnlyAck) && 
				(!questionList.get(i).ConfirmACK || !questionList.get(i).OnlyAck) && 
				(questionList.get(i).Counter >= 3) &&
				(questionList.get(i).LastSendFrameTime + 5L < TimeFunctions.GetUnixNowTime()))
			{
				listout.add(new FrameInfo(questionList.get(i).frameType, Consts.FrameInfo.fiQuestionTimeout, 
					questionList.get(i).partIndex, questionList.get(i).frameGUID));
			}
		}
		} finally {
			bufferLock.unlock();
		}
		
		if (listout.size() > 0)
			result = true;
		
		return result;
	}
	
	/**
	 * Appends at the end of the queue.
	 */
	public Boolean AddQuestion(int frameType, String body, boolean onlyAck, boolean overwrite)
	{
		return AddQuestion(frameType, body, onlyAck, overwrite, false);
	}
	
	/**
	 * Matches an existing entry by frame type only. If none exists, a new question is built; if
	 * one exists, it is reset when overwrite is set, and otherwise false is returned.
	 */
	public Boolean AddQuestion(int frameType, String body, boolean onlyAck, boolean overwrite, boolean insert)
	{
		bufferLock.lock();
		try {
			//Sprawdzenie czy pytanie jest juz dodane
			Integer index = -1;
			// First entry with this frame type; AddQuestion never lets a second one in.
			for (int i = 0; i < questionList.size(); i++)
				if ((questionList.get(i) != null) && (questionList.get(i).frameType == frameType))
				{
					index = i;
					break;
				}
			
			if (index == -1)
			{
				//Pytania nie ma dodajemy nowe pytanie
				KronosQuestion question = new KronosQuestion();
				question.protocolVersion = Consts.ProtocolVersion;
				question.isCompressed = false;
				question.frameType = (byte)frameType;
				question.frameDirection = Consts.FrameDirection.ftQuestionEnd;
				question.partIndex = 0;
				question.setBody(body);
				// Counts Java chars of the body.
				question.dataSize = body.length();
				question.ValidTime = 0;
				question.OnlyAck = onlyAck;
				
				// Only plain directions clear isEncrypted here; otherwise the flag is not touched.
				if (Consts.PlainFrameDirections.contains(question.frameDirection))
					question.isEncrypted = false;
					
				// Putting it first makes it the first candidate in HasQuestionToSend's scan.
				if (insert)
				{
					try {
						questionList.add(0, question);
						return true;
					}
					catch (Exception ex) { return false; }
				}
				else return questionList.add(question);
			}
			else
			{
				//Pytanie juz jest
				if (overwrite)
				{
					//Przepisuje dodane wczesniej pytanie
					questionList.get(index).frameGUID = new GUID(UUID.randomUUID());
					// With the new GUID above and cleared flags and answers, the entry looks
					// unsent. LastSendFrameTime is kept, so the next send still waits 5 s after
					// the previous one.
					questionList.get(index).AnswerComplete = false;
					questionList.get(index).ConfirmACK = false;
					questionList.get(index).OnlyAck = onlyAck;
					questionList.get(index).Counter = 0;
					questionList.get(index).setBody(body);
					questionList.get(index).Answers.clear();
					questionList.get(index).ValidTime = 0;
					return true;
				}
				else return false;
			}
		} finally {
			bufferLock.unlock();
		}
	}
	
	/**
	 * Same steps as GetKronosQuestion, but only registration questions are eligible.
	 */
	public KronosQuestion GetKronosQuestionRegistration()
	{
		KronosQuestion result = null;
		bufferLock.lock();
		try {
				KInt32 outInt = new KInt32(-1);
				if (HasQuestionToSendRegister(outInt))
				{
					if (questionList.get(outInt.Value) != null)
					{
						if (questionList.get(outInt.Value).Counter > 0)
						{
							//Zmieniam ID na nowe nie mozna wysylac tego samego ID ramki
							questionList.get(outInt.Value).frameGUID = new GUID(UUID.randomUUID());
						}
						result = questionList.get(outInt.Value);
						//Ustawiam czas istotnosci na 1 minute
						questionList.get(outInt.Value).ValidTime = TimeFunctions.GetUnixNowTimePlus(Consts.CacheValidTime);
						//Zwiekszam liczbe wyslanydh ramek
						questionList.get(outInt.Value).Counter++;
						questionList.get(outInt.Value).LastSendFrameTime = TimeFunctions.GetUnixNowTime();
					}
				}
		} finally {
			bufferLock.unlock();
		}
		return result;
	}
	
	/**
	 * Returns the live entry or null. Example: the first send keeps the GUID and Counter becomes
	 * 1. Calls over 5 s apart resend with new GUIDs at 2 and 3. At 3 it is no longer picked, and
	 * if still unanswered RemoveTimeouted reports it 5 s later.
	 */
	public KronosQuestion GetKronosQuestion()
	{
		KronosQuestion result = null;
		bufferLock.lock();
		try {
			KInt32 outInt = new KInt32(-1);
			if (HasQuestionToSend(outInt))
			{
				if (questionList.get(outInt.Value) != null)
				{
					if (questionList.get(outInt.Value).Counter > 0)
					{
						//Zmieniam ID na nowe nie mozna wysylac tego samego ID ramki
						questionList.get(outInt.Value).frameGUID = new GUID(UUID.randomUUID());
					}
					result = questionList.get(outInt.Value);
					//Ustawiam czas istotnosci na 1 minute
					questionList.get(outInt.Value).ValidTime = TimeFunctions.GetUnixNowTimePlus(Consts.CacheValidTime);
					//Zwiekszam liczbe wyslanydh ramek
					questionList.get(outInt.Value).Counter++;
					questionList.get(outInt.Value).LastSendFrameTime = TimeFunctions.GetUnixNowTime();
				}
			}
		} finally {
			bufferLock.unlock();
		}
		return result;
	}
	
	/**
	 * GUIDs are compared by their Id with equals; only the first match is removed and capacity is
	 * trimmed.
	 */
	public Boolean RemoveQuestion(GUID frameGUID)
	{
		bufferLock.lock();
		try {
			if (questionList.size() > 0)
			{
				for (int i = 0; i < questionList.size(); i++)
					if ((questionList.get(i) != null) && (questionList.get(i).frameGUID.Id.equals(frameGUID.Id)))
					{
						questionList.remove(i);
						questionList.trimToSize();
						return true;
					}
				questionList.trimToSize();
			}
			return false;
		} finally {
			bufferLock.unlock();
		}
	}
	
	/**
	 * Removes the entry for this frame type, of which AddQuestion allows at most one.
	 */
	public Boolean RemoveQuestion(int frameType)
	{
		bufferLock.lock();
		try {
			if (questionList.size() > 0)
			{
				for (int i = 0; i < questionList.size(); i++){
					if ((questionList.get(i) != null) && (questionList.get(i).frameType == frameType))
					{
						questionList.remove(i);
						questionList.trimToSize();
						return true;
					}
				}
				questionList.trimToSize();
			}
			return false;
		} finally {
			bufferLock.unlock();
		}
	}
	
	/**
	 * Live entry with this GUID, or null.
	 */
	public KronosQuestion GetQuestion(GUID frameGUID)
	{
		bufferLock.lock();
		try {
			if (questionList.size() > 0)
			{
				for (int i = 0; i < questionList.size(); i++)
					if ((questionList.get(i) != null) && (questionList.get(i).frameGUID.Id.equals(frameGUID.Id)))
					{
						return questionList.get(i);
					}
			}
			return null;
		} finally {
			bufferLock.unlock();
		}
	}
	
	/**
	 * Stores a part only for an acknowledged question with matching type and GUID, so an answer
	 * arriving before SetACK returns false. lastPart becomes true when every slot is filled and
	 * the first end part sits in the last slot. Example: parts 0 and 2 (end) give size 3 with slot
	 * 1 null, so false; once part 1 comes, finalIndex 2 + 1 equals 3, so true.
	 */
	public Boolean AddAnswer(KronosFrame frame, KBool lastPart)
	{
		bufferLock.lock();
		try {
			lastPart.setValue(false);
			if (questionList.size() > 0)
			{
				for (int i = 0; i < questionList.size(); i++)
				{
					if ((questionList.get(i) != null) && 
						(questionList.get(i).ConfirmACK && (questionList.get(i).frameType == frame.frameType) && 
						(questionList.get(i).frameGUID.Id.equals(frame.frameGUID.Id))))
					{
						//Jest juz potwierdzate dadanie odpowiedzi do pytania
						questionList.get(i).Answers.ensureCapacity(frame.partIndex + 1);
						// Each part goes to its own place, parts not yet come stay null, and a part
						// received again replaces the earlier copy.
						while (questionList.get(i).Answers.size() <= frame.partIndex)
							questionList.get(i).Answers.add(null);
						questionList.get(i).Answers.set(frame.partIndex, frame.Clone());
						int finalIndex = -1;
						int finished = 1;
						for (int j = 0; j < questionList.get(i).Answers.size(); j++)
						{
							finished &= (questionList.get(i).Answers.get(j) != null) ? 1 : 0;
							if ((questionList.get(i).Answers.get(j) != null) && 
								(questionList.get(i).Answers.get(j).frameDirection == Consts.FrameDirection.ftAnswerEnd) && (finalIndex == -1))
							{
								//Znaleziono ostatnia ramke
								finalIndex = questionList.get(i).Answers.get(j).partIndex;
							}
						}
						if ((finished == 1) && (finalIndex + 1 == questionList.get(i).Answers.size()))
							{ lastPart.setValue(true); }
						else { lastPart.setValue(false); }
						questionList.get(i).AnswerComplete = lastPart.getValue();
						questionList.get(i).ValidTime = 0;
						return true;
					}
				}
			}
			return false;
		} finally {
			bufferLock.unlock();
		}
	}
	
	/**
	 * Looks up by frame type and part index only; frameGUID is not compared. body is reset and
	 * then given that part's body, and lastFrame is true when the part is an end part.
	 */
	public Boolean GetAnswer(int frameType, GUID frameGUID, int partIndex, KString body, KBool lastFrame)
	{
		bufferLock.lock();
		try {
			body.setValue("");
			lastFrame.setValue(false);
			if (questionList.size() > 0)
			{
				for (int i = 0; i < questionList.size(); i++)
				{
					if ((questionList.get(i) != null) && (questionList.get(i).frameType == frameType) && 
						(questionList.get(i).Answers.size() > 0) && (questionList.get(i).Answers.size() > partIndex) && 
						(questionList.get(i).Answers.get(partIndex) != null))
					{
						lastFrame.setValue(questionList.get(i).Answers.get(partIndex).frameDirection == Consts.FrameDirection.ftAnswerEnd);
						body.append(questionList.get(i).Answers.get(partIndex).getBody());
						return true;
					}
				}
			}
			return false;
		} finally {
			bufferLock.unlock();
		}
	}
	
	/**
	 * ACK stops HasQuestionToSend from picking the question again; onlyAck receives the question's
	 * own OnlyAck flag.
	 */
	public Boolean SetACK(byte frameType, GUID frameGUID, KBool onlyAck)
	{
		bufferLock.lock();
		try {
			if (questionList.size() > 0)
			{
				for (int i = 0; i < questionList.size(); i++)
					if ((questionList.get(i) != null) && (questionList.get(i).frameType == frameType) && 
						(questionList.get(i).frameGUID.Id.equals(frameGUID.Id)))
					{
						questionList.get(i).ConfirmACK = true;
						questionList.get(i).ValidTime = TimeFunctions.GetUnixNowTimePlus(Consts.CacheValidTime);
						onlyAck.setValue(questionList.get(i).OnlyAck);
						return true;
					}
			}
			return false;
		} finally {
			bufferLock.unlock();
		}
	}
	
	/**
	 * Below 3 sends only ValidTime moves 10 s ahead; at 3 the question is removed by GUID. Either
	 * way a match returns true.
	 */
	public Boolean SetNACK(byte frameType, GUID frameGUID)
	{
		bufferLock.lock();
		try {
			for (int i = 0; i < questionList.size(); i++)
				if ((questionList.get(i) != null) && (questionList.get(i).frameType == frameType) && 
					(questionList.get(i).frameGUID.Id.equals(frameGUID.Id)))
				{
					if (questionList.get(i).Counter < 3)
					{
						//Jesli liczba wysylek nie zostala wyczerpana, to ustawiam nowy czas do wysylki za 10 seconds
						questionList.get(i).ValidTime = TimeFunctions.GetUnixNowTimePlus(10L);
					}
					else { RemoveQuestion(frameGUID); }
					return true;
				}
			return false;
		} finally {
			bufferLock.unlock();
		}
	}
	
	public int Count()
	{
		bufferLock.lock();
		try {
			return questionList.size();
		} finally {
			bufferLock.unlock();
		}
	}
	
}
