package pl.norvevia.next.Communication;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.Common.XmlDomParser;

/**
 * A store of signal groups shared by all callers through static methods. Every access to the list
 * goes through bufferLock.
 */
public class SignalGroupList
{
	private static ArrayList<SignalGroupData> list = new ArrayList<SignalGroupData>();
	private static ReentrantLock bufferLock = new ReentrantLock();

	public static ArrayList<SignalGroupData> getList()
	{
		bufferLock.lock();											// kod zabezpieczony muteksem
		try
		{
			return list;
		}
		finally
		{
			bufferLock.unlock();									// odblokowanie muteksu z założenia w finally, aby nie przegapić
		}
	}

	// czyszczenie listy
	public static void clear()
	{
		bufferLock.lock();											// kod zabezpieczony muteksem
		try
		{
			list.clear();
		}
		finally
		{
			bufferLock.unlock();									// odblokowanie muteksu z założenia w finally, aby nie przegapić
		}
	}

	// Wypełnienie listy danymi
	public static boolean FromXML(String xml)
	{
		// Returns false for null or empty input and for any exception while walking the document.
		// Groups merged before the exception stay in the list.
		if(xml == null || xml.equals("")) return false;

		// Time is counted in whole seconds, so the logged duration is 0 for anything under a
		// second.
		long nTime = System.currentTimeMillis() / 1000;

		XmlDomParser dom = new XmlDomParser(xml);					// Parseowanie XML

		try // na wypadek błędów w XML
		{
			if(dom != null)											// Jeśli parser XML działa, pobranie zawartości
			{
				// The first child of the document is the root. Each child of the root is one
				// group, and that group's children are its fields.
				Node ns = dom.getXmlDoc().getChildNodes().item(0);

				// Wypełnienie kolejnych pozycji
				// Przejście do sekcji definicji ze wszystkimi wartościami ()
				NodeList ssd = ns.getChildNodes();
				if(ssd != null)								// jeśli pobrano listę
				{
					for(int i = 0; i < ssd.getLength(); i ++)			// bufor ma tyle pozycji, ile było node
					{
						// Groups are merged one at a time, each under its own lock, so another
						// thread can see the list half refreshed. Groups absent from this XML are
						// never removed; only clear() does that.
						SignalGroupData tmp = new SignalGroupData(ssd.item(i).getChildNodes());
						addUpdateSignalGroup(tmp);
					}
				}

				// Skoro zawiera listę sygnałów, trzeba ją uzupełnić info o komendzie
				UpdateSignalGroupWithCommand();
			}
		}
		catch(Exception e)
		{
			return false;
		}

		Log.e("SIGNALGROUP", String.valueOf(System.currentTimeMillis() / 1000 - nTime));

		return true;
	}

	// dodanie/aktualizacja sygnału
	public static void addUpdateSignalGroup(SignalGroupData newSignalGroup)
	{
		bufferLock.lock();											// kod zabezpieczony muteksem
		try
		{
			SignalGroupData signal;
			Boolean Updated = false;								// true - jeśli uaktualniono już dane o bufforze (przez id)

			// jeśli istnieje juz w bazie, uaktualnienie nazwy, nowego stanu, wartości, czasu zmiany
			for(int i = 0; i < list.size(); i ++)
			{
				signal = list.get(i);
				// Groups are matched by exact, case-sensitive Id, and only the first match is
				// updated.
				if(newSignalGroup.Id.equals(signal.Id) )			// jeśli jest już
				{
					// The entry is updated in place, so references held elsewhere see the new
					// values. IdExecutingCommand and CommandResult are not copied, so a command in
					// progress stays linked across refreshes.
					list.get(i).GroupType = newSignalGroup.GroupType;
					list.get(i).Name = newSignalGroup.Name;
					list.get(i).HighStateName = newSignalGroup.HighStateName;
					list.get(i).LowStateName = newSignalGroup.LowStateName;
					list.get(i).HighStateColor = newSignalGroup.HighStateColor;
					list.get(i).LowStateColor = newSignalGroup.LowStateColor;
					list.get(i).State = newSignalGroup.State;
					list.get(i).Value = newSignalGroup.Value;
					list.get(i).Counter = newSignalGroup.Counter;
					list.get(i).LastSignalReceiveTime = newSignalGroup.LastSignalReceiveTime;
					list.get(i).MinCounterValue = newSignalGroup.MinCounterValue;
					list.get(i).MaxCounterValue = newSignalGroup.MaxCounterValue;
					list.get(i).CounterAdditional = newSignalGroup.CounterAdditional;
					list.get(i).IdHighStateCommand = newSignalGroup.IdHighStateCommand;
					list.get(i).HighStateCmdName = newSignalGroup.HighStateCmdName;
					list.get(i).IdLowStateCommand = newSignalGroup.IdLowStateCommand;
					list.get(i).LowStateCmdName = newSignalGroup.LowStateCmdName;
					list.get(i).HighStateCmdValidityTime = newSignalGroup.HighStateCmdValidityTime;
					list.get(i).LowStateCmdValidityTime = newSignalGroup.LowStateCmdValidityTime;

					Updated = true;
					break;
				}
			}
			// A new group is stored as the same object that was passed in, not a copy.
			if(!Updated) list.add(newSignalGroup);					// jeśli nie uaktualniono, to trzeba dopisać na koniec
			}
		finally
		{
			bufferLock.unlock();									// odblokowanie muteksu z założenia w finally, aby nie przegapić
		}
	}

	// powiązanie id komendy w wirtualnej z id komendy nadaną przez server
	public static void SetIdExecutingCommand(String IdCommand, String IdExecutingCommand)
	{
		bufferLock.lock();											// kod zabezpieczony muteksem
		try
		{
			// The argument is matched against both the high and the low command id, ignoring case,
			// and every matching group is marked. A null argument matches nothing.
			for(int i = 0; i < list.size(); i ++)				// przeszukiwnie wszytkich rekordów buffora
			{
				// komenda wysokiego lub niskiego stanu grupy - zapamiętanie id wykonywanej komendy
				if(list.get(i).IdHighStateCommand.equalsIgnoreCase(IdCommand)
					|| list.get(i).IdLowStateCommand.equalsIgnoreCase(IdCommand) )
				{
					list.get(i).IdExecutingCommand = IdExecutingCommand;
					// The value 3 stays until UpdateSignalGroupWithCommand copies the real result
					// from the command buffer.
					list.get(i).CommandResult = Consts.CommandResult.Unknown;
				}
			}
		}
		finally
		{
			bufferLock.unlock();									// odblokowanie muteksu z założenia w finally, aby nie przegapić
		}
	}

	// jeśli w bazie są komendy, to bufora sygnałów uzupełnienie wyniku wykonywanej komendy
	public static void UpdateSignalGroupWithCommand()
	{
		// Size is read before taking bufferLock, because bufferLock does not guard the command
		// buffer.
		if(CommunicationData.Commands.Size() > 0)					// Jeśli nie ma w liście komend, to nie ma co przeszukiwać
		{
			bufferLock.lock();										// kod zabezpieczony muteksem
			try
			{
				for(int i = 0; i < list.size(); i ++)				// przeszukiwnie wszytkich rekordów buffora
				{
					// komenda wykonywana, to wskazniki na komendę muszą być ustawione,
					// przeszukanie komend i skopiowanie wskaźnika match
					if(list.get(i).IdExecutingCommand != null && !list.get(i).IdExecutingCommand.equalsIgnoreCase(""))
					{
						KronosCommand tmpCommand = null;
						for(int io = 0; io < CommunicationData.Commands.Size(); io ++)
						{
							tmpCommand = CommunicationData.Commands.GetCommand(io);
							// If no command has this IdInstance, CommandResult keeps its previous
							// value.
							if(list.get(i).IdExecutingCommand.equalsIgnoreCase(tmpCommand.IdInstance) )
							{
								list.get(i).CommandResult = tmpCommand.getResult();
								break;
							}
						}
					}
				}
			}
			finally
			{
				bufferLock.unlock();									// odblokowanie muteksu z założenia w finally, aby nie przegapić
			}
		}
	}
}
