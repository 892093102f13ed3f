package pl.norvevia.next.Communication;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import pl.norvevia.next.mservice.CommunicationQuestions;
import pl.norvevia.next.mservice.ImServiceService;

public class mServiceCommunication extends CommunicationService
{
	// Serwis komunikacyjny
	private final IBinder mServiceCommunication = new mServiceCommunicationService();

	// Obsługa połączenia z główną aplikacją
	@Override
	public IBinder onBind(Intent arg) { return mServiceCommunication;	}

	// Zamknięcie serwisu komunikacji
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

    /**
     * <p>
     * Implementation of the interfaces methods
     * </p>
     */
    private final class mServiceCommunicationService extends ImServiceService.Stub
    {
		/**
		 * This runs on a binder thread when a client calls through the AIDL interface. Questions
		 * are cleared before the new thread starts. Commands gets a fresh buffer instead of being
		 * cleared, so code still holding the old buffer keeps its contents.
		 */
		@Override
		public void Connect(String Server, int Port, boolean SSL, String Login, long ValidityTime) throws RemoteException
		{
			// Jeśli wątek jeszcze pracuje, stop i zwolnienie wskaźnika
			if(communicationThread != null)
			{
				communicationThread.interrupt();
				communicationThread.Stop();
				communicationThread = null;
			}

			// Czyszczenie bazy danych z pytaniami
			CommunicationData.Questions.Clear();

			// Rozpoczęcie pracy wątku komunikacyjnego
			communicationThread = new CommunicationThread(CommunicationQuestions.handler, Server, Port, SSL, Login);
			communicationThread.start();

			// Czyszczenie bazy komend
			CommunicationData.Commands = new KronosCommandBuffer();
		}

        /**
         * Przerwanie połączenia. Zatrzymanie wątku komunikacyjnego. Wyczyszczenie listy pytań oraz komend.
         */
		@Override
		public void Disconnect() throws RemoteException
		{
			// jeśli wątek jeszcze pracuje, stop i zwolnienie wskaźnika
			if(communicationThread != null)
			{
				communicationThread.interrupt();					// co by zwolnił ewentualne semafory/wysyłki danych
				communicationThread.Stop();
				communicationThread = null;
			}

			// Czyszczenie bazy danych z pytaniami
			if(CommunicationData.Questions != null)
				CommunicationData.Questions.Clear();

			// Wyczyszczenie bazy komend
			if(CommunicationData.Commands != null)
				CommunicationData.Commands.Clear();
		}

		/**
		 * @return true
		 */
	    public boolean isServiceConnected()
	    {
	      // Always returns true, whatever the state of the communication thread.
	      return true;
	    }
	}
}
