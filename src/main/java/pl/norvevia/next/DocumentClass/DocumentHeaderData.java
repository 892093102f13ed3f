/*
 * Carries the summary fields of one document: ids, names, type, status, version and three long
 * timestamps. Every field is volatile, so a single field read or write is visible across threads,
 * but clear and other multi-field updates are not atomic as a whole.
 */
package pl.norvevia.next.DocumentClass;

import java.io.Serializable;

public class DocumentHeaderData implements Serializable
{
	public volatile String Id;
	public volatile String IdObject;
	public volatile String ObjectSynonym;
	public volatile String ObjectName;
	public volatile String DocumentName;
	public volatile int DocumentType;
	public volatile int DocumentStatus;
	public volatile int DocumentVersion;	
	public volatile long EstimatedDateOfRealization;
	public volatile long TimeRealization;
	public volatile long OpenTime;	
		
	public DocumentHeaderData()
	{
		clear();
	}
	
	/**
	 * Resets every field to an empty string or 0; the constructor uses it so new instances start
	 * with no null strings.
	 */
	public void clear()
	{
		Id="";
		IdObject="";
		ObjectSynonym="";
		ObjectName="";
		DocumentName="";
		DocumentType=0;
		DocumentVersion=0;
		DocumentStatus=0;
		OpenTime=0;
		EstimatedDateOfRealization=0;
		TimeRealization=0;		
	}
}
