/*
 * Carries a type, an info code, an index and a GUID, all set together by the constructor.
 */
package pl.norvevia.next.Communication;

import pl.norvevia.next.Common.GUID;

public class FrameInfo {
    public int Type = 0;
    public int Info = 0;
    public int Index = 0;
    public GUID Id = null;

    public FrameInfo(int type, int info, int index, GUID id){
        this.Type = type;
        this.Info = info;
        this.Index = index;
        this.Id = id;
    }
}
