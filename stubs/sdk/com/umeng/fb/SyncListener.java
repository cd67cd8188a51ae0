// Stand-in for the Umeng feedback SDK: SyncListener, told what one sync sent and received.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {

    void onSendUserReply(List<Reply> list);

    void onReceiveDevReply(List<Reply> list);
}
