/*
 * Tracks commands sent to the remote side, each keyed by a command id and later bound to an
 * execution instance id. AddCommand records a send, AnalyseExecuteCommandAnswer reads the reply
 * XML and binds the instance through SetInstance, and AnalyseExecuteResult reads the status and
 * records it through SetCommandResult. CheckTimeouted marks commands that got no confirmation
 * within the timeout interval after sending. Methods that touch the list take bufferLock, so these
 * calls may come from different threads.
 */
package pl.norvevia.next.Communication;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.norvevia.next.Common.Consts;
import pl.norvevia.next.Common.TimeFunctions;
import pl.norvevia.next.Common.XmlDomParser;

public class KronosCommandBuffer
{
	/**
	 * IdCommand of the entry whose result SetCommandResult recorded most recently; stays empty
	 * until a result arrives.
	 */
	public String LastCommandExecutingIdCommand = "";
	private ReentrantLock bufferLock = new ReentrantLock();
	/**
	 * Kept in insertion order; AddCommand keeps at most one entry per id, compared without case.
	 */
	private ArrayList<KronosCommand> commandList = new ArrayList<KronosCommand>(0);
	
	
	/**
	 * Appends to listout only ids newly marked Timeouted and returns true if it added at least
	 * one; an entry already Timeouted is not reported again.
	 */
	public boolean CheckTimeouted(ArrayList<String> listout)
	{
		boolean result = false;
		bufferLock.lock();
		try {
		for (int i = 0; i < commandList.size(); i++)
		{
			// A confirm time older than the send time means no result has been recorded since the
			// last send, e.g. SendTime 1000 with ConfirmTime 0.
			if (commandList.get(i).ConfirmTime < commandList.get(i).SendTime)
			{
				long nowTime = TimeFunctions.GetUnixNowTime();
				// Example: with SendTime 1000 and an interval of 30, the entry is marked once the
				// current time passes 1030.
				if (commandList.get(i).SendTime + Consts.CommandTimeoutInterval < nowTime)
				{
					if (commandList.get(i).getResult() != Consts.CommandResult.Timeouted)
					{
						commandList.get(i).setResult(Consts.CommandResult.Timeouted);
						listout.add(commandList.get(i).IdCommand);
						result = true;
					}
				}
			}
		}
		} finally {
			bufferLock.unlock();
		}
		
		return result;
	}
	
	/**
	 * An existing entry with the same id, compared without case, is removed and the new one is
	 * appended at the end, so it loses its old position; the return is the ArrayList.add result.
	 */
	public Boolean AddCommand(String idCommand, long sendTime, String idObject)
	{
		bufferLock.lock();
		try {
			KronosCommand kronosCommand = new KronosCommand(idCommand, sendTime, idObject);
			
			for (int i = 0; i < commandList.size(); i++)
			{
				if (commandList.get(i).IdCommand.equalsIgnoreCase(idCommand))
				{
					commandList.remove(i);
					break;
				}
			}
				
			return commandList.add(kronosCommand);
		} finally {
			bufferLock.unlock();
		}
	}
	
	/**
	 * Returns null for an out-of-range index instead of throwing; the returned object is the live
	 * entry, usable after the lock is released.
	 */
	public KronosCommand GetCommand(int index)
	{
		bufferLock.lock();
		try {
			if ((commandList.size() > 0) && (index >= 0) && (index < commandList.size()))
			{
				return commandList.get(index);
			}
			return null;
		} finally {
			bufferLock.unlock();
		}
	}
	
	/**
	 * First entry whose id matches without case, or null.
	 */
	public KronosCommand GetCommand(String IdCommand)
	{
		bufferLock.lock();
		try {
			for (int i = 0; i < commandList.size(); i++)
				if (commandList.get(i).IdCommand.equalsIgnoreCase(IdCommand))
				{
					return commandList.get(i);
				}
			return null;
		} finally {
			bufferLock.unlock();
		}
	}
	
	/**
	 * Removes only the first entry whose IdInstance matches exactly, case-sensitive unlike
	 * AddCommand and GetCommand; false when none matches.
	 */
	public Boolean RemoveCommandByInstance(String idInstance)	
	{
		bufferLock.lock();
		try {
			if (commandList.size() > 0)
			{
				commandList.trimToSize();
				for (int i = 0; i < commandList.size(); i++)
				{
					if ((commandList.get(i) != null) && (commandList.get(i).IdInstance.equals(idInstance)))
					{
						commandList.remove(i);
						commandList.trimToSize();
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
	 * Same as RemoveCommandByInstance but matching IdCommand exactly.
	 */
	public Boolean RemoveCommandById(String idCommand)
	{
		bufferLock.lock();
		try {
			if (commandList.size() > 0)
			{
				commandList.trimToSize();
				for (int i = 0; i < commandList.size(); i++)
				{
					if ((commandList.get(i) != null) && (commandList.get(i).IdCommand.equals(idCommand)))
					{
						commandList.remove(i);
						commandList.trimToSize();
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
	 * Binds an instance only once: an entry that already has a non-empty IdInstance is skipped and
	 * the search goes on, so false means no matching entry was still unbound.
	 */
	public Boolean SetInstance(String idCommand, String value)
	{
		bufferLock.lock();
		try {
			if (commandList.size() > 0)
			{
				for (int i = 0; i < commandList.size(); i++)
				{
					if ((commandList.get(i) != null) && (commandList.get(i).IdCommand.equals(idCommand)))
					{
						if (commandList.get(i).IdInstance.length() == 0)
						{
							commandList.get(i).IdInstance = new String(value);
							return true;
						}
					}
				}
			}
			return false;
		} finally {
			bufferLock.unlock();
		}
	}
	
	/**
	 * Entries are found by instance id, so SetInstance must have bound it first.
	 */
	public boolean SetCommandResult(String idInstance, int result)
	{
		bufferLock.lock();
		try {
			for (int i = 0; i < commandList.size(); i++)
				if ((commandList.get(i) != null) && (commandList.get(i).IdInstance.equals(idInstance)))
				{
					commandList.get(i).setResult(result);
					// Stamping ConfirmTime at or after SendTime takes the entry out of
					// CheckTimeouted's scan.
					commandList.get(i).ConfirmTime = TimeFunctions.GetUnixNowTime();
					LastCommandExecutingIdCommand = commandList.get(i).IdCommand;
					return true;
				}
			return false;
		} finally {
			bufferLock.unlock();
		}
	}
	
	/**
	 * Only direct children of the root are read, and a repeated element keeps its last value.
	 * Empty input, a parse failure or an exception gives false; true needs an IdExecutingCommand
	 * and a still-unbound matching entry.
	 */
	public boolean AnalyseExecuteCommandAnswer(String xmlContent)
	{
		boolean result = false;
		if (xmlContent.length() > 0)
		{
			XmlDomParser xml = new XmlDomParser("");
			try {
				if (xml.ReadFromString(xmlContent))
				{
					Element  docElement = xml.getXmlDoc().getDocumentElement();
					Node node;
					NodeList nodes = docElement.getChildNodes();
					String idInstance = new String(""), idCommand = new String("");
					if (nodes != null)
					{
						for (int i = 0; i < nodes.getLength(); i++)
						{
							node = nodes.item(i);
							if (node.getNodeName().equalsIgnoreCase("IdExecutingCommand"))
								{ idInstance = node.getTextContent(); }
							else if (node.getNodeName().equalsIgnoreCase("IdCommand"))
								{ idCommand = node.getTextContent(); }
						}
					}
					if (idInstance.length() != 0)
					{
						// SignalGroupList is told before the buffer is checked, so it is updated
						// even when no entry matches.
						SignalGroupList.SetIdExecutingCommand(idCommand, idInstance);
						result = SetInstance(idCommand, idInstance);
					}
				}
			} catch (Exception ex) { return result; }
		}
		return result;
	}
	
	/**
	 * Status must parse as an integer; text that fails to parse leaves -1, and a status of -1 is
	 * treated the same way, so nothing is recorded.
	 */
	public boolean AnalyseExecuteResult(String xmlContent) {
		boolean result = false;
		if (xmlContent.length() > 0)
		{
			XmlDomParser xml = new XmlDomParser("");
			try {
				if (xml.ReadFromString(xmlContent))
				{
					Element  docElement = xml.getXmlDoc().getDocumentElement();
					Node node;
					NodeList nodes = docElement.getChildNodes();
					String idInstance = new String("");
					int executeResult = -1;
					if (nodes != null)
					{
						for (int i = 0; i < nodes.getLength(); i++)
						{
							node = nodes.item(i);
							if (node.getNodeName().equalsIgnoreCase("IdExecutingCommand"))
								{ idInstance = node.getTextContent(); }
							else if (node.getNodeName().equalsIgnoreCase("Status"))
							{
								try {
									executeResult = Integer.parseInt(new String(node.getTextContent()));
								} catch (Exception ex) { ; }
							}
						}
					}
					if ((idInstance.length() != 0) && (executeResult != -1))
					{
						result = SetCommandResult(idInstance, executeResult);
					}
				}
			} catch (Exception ex) { return result; }
		}
		return result;
	}
	
	public void Clear()
	{
		bufferLock.lock();
		try {
			commandList.clear();
		} finally {
			bufferLock.unlock();
		}
	}
	
	public int Size()
	{
		return commandList.size();
	}
}
