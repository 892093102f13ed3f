package pl.norvevia.next.Communication;

import org.w3c.dom.NodeList;

import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.mservice.R;

/**
 * Holds one signal group as parsed from XML. Its public fields are overwritten one by one when the
 * list refreshes an existing entry.
 */
public class SignalGroupData
{
	// Enumeratory używane w definicji klasy
	public enum TypeEnum	// Typ grupy sygnałów
	{
		/**
		 * fromNode maps the numeric GroupType to values()[n], so declaration order is the wire
		 * format: sgUnknown is 0, sgInfo 1, and so on up to sgButton 11. Inserting or reordering
		 * constants changes how received groups are read.
		 */
		sgUnknown
		{
			// Each label is read through CommunicationData.appContext at every call, so that
			// context must be set, and the text follows the current language.
			@Override public String toString()
			{
				return CommunicationData.appContext.getResources().getString(R.string.UndefinedSignals);
			}
		},
		sgInfo
		{
			@Override public String toString()
			{
				return CommunicationData.appContext.getResources().getString(R.string.InformationSignals);
			}
		},			// Informacyjny
		sgAlarm
		{
			@Override public String toString()
			{
				return CommunicationData.appContext.getResources().getString(R.string.AlarmSignals);
			}
		},					// Alarmujący
		sgObjectState
		{
			@Override public String toString()
			{
				return CommunicationData.appContext.getResources().getString(R.string.AccountStatus);
			}
		},			// Stan obiektu
		sgTest
		{
			@Override public String toString()
			{
				return CommunicationData.appContext.getResources().getString(R.string.TestSignals);
			}
		},
		sgTemperature
		{
			@Override public String toString()
			{
				return CommunicationData.appContext.getResources().getString(R.string.Temperature);
			}
		},			// Temperatura
		sgDigitalDisplay
		{
			@Override public String toString()
			{
				return CommunicationData.appContext.getResources().getString(R.string.DigitalValue);
			}
		},			// Wyświetlacz cyfrowy
		sgGauge
		{
			@Override public String toString()
			{
				return CommunicationData.appContext.getResources().getString(R.string.AnalogValue);
			}
		},					// Wyświetlacz analogowy
		sgLiquidLevelDisplay
		{
			@Override public String toString()
			{
				return CommunicationData.appContext.getResources().getString(R.string.LiquidLevelDisplay);
			}
		},			// Wyświetlacz poziomu cieczy
		sgGaugeAndDigitalDisplay
		{
			@Override public String toString()
			{
				return CommunicationData.appContext.getResources().getString(R.string.GaugeAndDigitalDisplay);
			}
		},	// Połączenie wskaźnika analogowego i cyfrowego
		sgSwitch
		{
			@Override public String toString()
			{
				return CommunicationData.appContext.getResources().getString(R.string.Switch);
			}
		},							// Przełącznik
		sgButton
		{
			@Override public String toString()
			{
				return CommunicationData.appContext.getResources().getString(R.string.Button);
			}
		}							// Przycisk
	};

	public enum StateEnum	// stan sygnału/sygnałów w grupie
	{
		/**
		 * This order is also read as a number: 0 is sUnknown, 1 is sHigh and 2 is sLow. High comes
		 * before low.
		 */
		sUnknown,
		sHigh,
		sLow
	};

	public enum ChangeTypeEnum // typ zmiany grupy, wartości mogą być mieszane
	{
		sgctNoChange,		// nie zmieniono
		sgctValueChange,	// zmiana stanu
		sgctTypeChange,		// zmiana parametrów grupy (typ, nazwa, itp)
		sgctAdd				// dodano nową grupę
	};

	// zmienne składowe
	public String Id;								// Id grupy sygnałów
	public String IdObjectDevice;
	public String DeviceName;						// Nazwa realizującego obiektu (IdObjectDevice)
	public TypeEnum GroupType;						// Typ grupy
	public String Name;								// Nazwa grupy
	public String HighStateName;					// Nazwa wysokiego stanu sygnałów
	public String LowStateName;						// Nazwa niskiego stanu sygnałów
	public int HighStateColor;						// Kolor wysokiego stanu sygnałów
	public int LowStateColor;						// Kolor niskiego stanu sygnałów

	public StateEnum State;							// Stan sygnałów w grupie
	public double Value;							// analogowa wartość grupy sygnałów
	public double Counter;							// licznik do status
	public long LastSignalReceiveTime;				// czas ostatniej zmiany sygnału

	public double MinCounterValue;					// minimalna wartość licznika
	public double MaxCounterValue;					// maksymalna wartość licznika
	public double CounterAdditional;		        // dodatkowa wartość licznika

	public String IdHighStateCommand;				// id komendy powiązanej z wysokim stanem sygnałów
	public String HighStateCmdName;					// nazwa komendy uruchamianej przy wysokim stanie sygnałów
	public String IdLowStateCommand;				// id komendy powiązanej z niskim stanem sygnałów
	public String LowStateCmdName; 					// nazwa komendy uruchamianej przy niskim stanie sygnałów
	public long HighStateCmdValidityTime;			// czas ważności komendy wysokiego stanu
	public long LowStateCmdValidityTime;			// czas ważności komendy niskiego stanu

	/**
	 * Clear does not touch this field, so a new object holds null here.
	 * UpdateSignalGroupWithCommand checks for null as well as empty.
	 */
	public String IdExecutingCommand;				// id wykonywanej komendy nadane przez server
	public int CommandResult;						// wynik wykonywanej komendy, -1 -> brak

	// Konstruktory i metody
	public SignalGroupData()
	{
		Clear();
	}
	// Konstruktor pobierający dane z node
	public SignalGroupData(NodeList GroupData)
	{
		fromNode(GroupData);
	}

	// Czyszczenie
	public void Clear()
	{
		Id = "";
		IdObjectDevice = "";
		DeviceName = "";
		GroupType = TypeEnum.sgUnknown;
		Name = "";
		HighStateName = "";
		LowStateName = "";
		// These are ARGB ints, opaque red for high and opaque green for low. The same values are
		// the fallbacks when parsing fails in fromNode, so change both places together.
		HighStateColor = 0xFFFF0000;
		LowStateColor = 0xFF00FF00;
		State = StateEnum.sUnknown;
		Value = 0.0;
		Counter = 0;
		LastSignalReceiveTime = 0;

		MinCounterValue = 0.0;
		MaxCounterValue = 0.0;
		CounterAdditional = 0.0;

		IdHighStateCommand = "";
		HighStateCmdName = "";
		IdLowStateCommand = "";
		LowStateCmdName = "";
		HighStateCmdValidityTime = 0;
		LowStateCmdValidityTime = 0;

		// zmienne niezainicjowane ze stringa
		CommandResult = Consts.CommandResult.NoSent;
	}

	// Wypełnienie zawartością pojedynczego node XML
	public void fromNode(NodeList GroupData)
	{
		// Fields are reset first so that elements missing from this node fall back to defaults
		// instead of keeping values from an earlier fill. Names not listed below, such as text
		// nodes, are skipped. If a name repeats, the last one wins.
		Clear();

		// Element zawiera listę parametrów w podrzędnych node'ach
		for(int i = 0; i < GroupData.getLength(); i ++)
		{
			// Wpisanie wartości w zależności od nazwy parametru
			switch(GroupData.item(i).getNodeName())
			{
				case "Id":
					Id = GroupData.item(i).getTextContent();
					break;
				case "IdObjectDevice":
					IdObjectDevice = GroupData.item(i).getTextContent();
					break;
				case "DeviceName":
					DeviceName = GroupData.item(i).getTextContent();
					break;
				case "GroupType":
					try
					{
						// Any number outside 0..11, or non-numeric text, throws and falls back to
						// sgUnknown.
						GroupType = TypeEnum.values()[Integer.parseInt(GroupData.item(i).getTextContent())];
					}
					catch(Exception e)
					{
						GroupType = TypeEnum.sgUnknown;
					}
					break;
				case "Name":
					Name = GroupData.item(i).getTextContent();
					break;
				case "HighStateName":
					HighStateName = GroupData.item(i).getTextContent();
					break;
				case "LowStateName":
					LowStateName = GroupData.item(i).getTextContent();
					break;
				case "HighStateColor":
					try
					{
						// This is parsed as a signed decimal int, so an opaque color must arrive
						// as a negative number: 0xFFFF0000 is -65536. Text such as 4294901760, or
						// hex, overflows or fails and gives the default.
						HighStateColor = Integer.parseInt(GroupData.item(i).getTextContent());
					}
					catch(Exception e)
					{
						HighStateColor = 0xFFFF0000;
					}
					break;
				case "LowStateColor":
					try
					{
						LowStateColor = Integer.parseInt(GroupData.item(i).getTextContent());
					}
					catch(Exception e)
					{
						LowStateColor = 0xFF00FF00;
					}
					break;
				case "State":
					try
					{
						// Any value other than 0, 1 or 2 gives sUnknown.
						State = StateEnum.values()[Integer.parseInt(GroupData.item(i).getTextContent())];
					}
					catch(Exception e)
					{
						State = StateEnum.sUnknown;
					}
					break;
				case "Value":
					try
					{
						// Unparsable text leaves 0.0, which cannot be told apart from a real zero.
						Value = Double.parseDouble(GroupData.item(i).getTextContent());
					}
					catch(Exception e)
					{
						Value = 0.0;
					}
					break;
				case "Counter":
					try
					{
						Counter = Double.parseDouble(GroupData.item(i).getTextContent());
					}
					catch(Exception e)
					{
						Counter = 0.0;
					}
					break;
				case "LastSignalReceiveTime":
					try
					{
						LastSignalReceiveTime = Long.parseLong(GroupData.item(i).getTextContent());
					}
					catch(Exception e)
					{
						LastSignalReceiveTime = 0L;
					}
					break;
				case "MinCounterValue":
					try
					{
						MinCounterValue = Double.parseDouble(GroupData.item(i).getTextContent());
					}
					catch(Exception e)
					{
						MinCounterValue = 0.0;
					}
					break;
				case "MaxCounterValue":
					try
					{
						MaxCounterValue = Double.parseDouble(GroupData.item(i).getTextContent());
					}
					catch(Exception e)
					{
						MaxCounterValue = 0.0;
					}
					break;
				case "CounterAdditional":
					try
					{
						CounterAdditional = Double.parseDouble(GroupData.item(i).getTextContent());
					}
					catch(Exception e)
					{
						CounterAdditional = 0.0;
					}
					break;

				case "IdHighStateCommand":
					IdHighStateCommand = GroupData.item(i).getTextContent();
					break;
				case "HighStateCmdName":
					HighStateCmdName = GroupData.item(i).getTextContent();
					break;
				case "IdLowStateCommand":
					IdLowStateCommand = GroupData.item(i).getTextContent();
					break;
				case "LowStateCmdName":
					LowStateCmdName = GroupData.item(i).getTextContent();
					break;

				case "HighStateCmdValidityTime":
					try
					{
						HighStateCmdValidityTime = Long.parseLong(GroupData.item(i).getTextContent());
					}
					catch(Exception e)
					{
						HighStateCmdValidityTime = 0L;
					}
					break;
				case "LowStateCmdValidityTime":
					try
					{
						LowStateCmdValidityTime = Long.parseLong(GroupData.item(i).getTextContent());
					}
					catch(Exception e)
					{
						LowStateCmdValidityTime = 0L;
					}
					break;
			}
		}
	}

	/**
	 * For high or low this returns the name received from the server, which is an empty string if
	 * that element was missing.
	 */
	public String getStateStr()
	{
		String result = "";// zwrócony wynik

		switch(State)
		{
			case sUnknown:	// nieznany
				result = CommunicationData.appContext.getString(R.string.SignalGroupUnknown);
			break;
			case sLow:		// Niski stan sygnałów
				result =  LowStateName;
			break;
			case sHigh:		// Wysoki stan sygnałów
				result =  HighStateName;
			break;
			default:
				result = CommunicationData.appContext.getString(R.string.SignalGroupUnknown);
			break;
		}

		return result;
	}
}
