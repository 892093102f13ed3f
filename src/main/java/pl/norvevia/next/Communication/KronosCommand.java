package pl.norvevia.next.Communication;

import pl.norvevia.next.Common.Consts;

public class KronosCommand {

    //	KRONOS command ID
    public String IdCommand;

    //	Message instance ID
    public String IdInstance;

    //	Object ID which the command applies to
    public String IdObject;

    //	Command sending time
    public long SendTime;

    //	Command confirmation time
    public long ConfirmTime;

    //Previous Command Result
    public int LastResult;

    //	Last result of the command
    private int Result;

    //	Public Constructor
    public KronosCommand() {
        this.IdCommand = new String("");
        this.IdInstance = new String("");
        this.IdObject = new String("");
        this.SendTime = 0;
        this.ConfirmTime = 0;
        // Both constructors start Result at 3.
        this.Result = Consts.CommandResult.Unknown;
    }

    //	Public Constructor
    public KronosCommand(String idCommand, long sendTime, String idObject) {
        // new String throws NullPointerException for a null idCommand or idObject.
        this.IdCommand = new String(idCommand);
        this.IdInstance = new String("");
        this.IdObject = new String(idObject);
        this.SendTime = sendTime;
        this.ConfirmTime = 0;
        this.Result = Consts.CommandResult.Unknown;
    }

    //	Setting the command result
    public void setResult(int result) {
        // LastResult is 0 until the first setResult call, which sets it to the initial 3.
        this.LastResult = this.Result;
        this.Result = result;
    }

    //	Read the command result
    public int getResult() {
        return this.Result;
    }

}
