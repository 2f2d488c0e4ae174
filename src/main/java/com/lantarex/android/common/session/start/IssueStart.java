package com.lantarex.android.common.session.start;

import android.content.Context;

import com.lantarex.android.sortedmap.KeyValueCodec;
import com.lantarex.android.sortedmap.StringMap;

/**
 * Session start for an "issue" session. The code name is encoded as its own map and nested as a
 * single value under the "issue" key of the start parameters.
 */
public class IssueStart extends SessionStart {
    private String codeName;

    public IssueStart(Context context, String siteAddress, int port, String companyName, String platform, String codeName) {
        super(context, siteAddress, port, companyName, platform);
        this.codeName = codeName;
    }

    @Override
    protected void addParams(StringMap startParams) {
        StringMap codeMap = new StringMap();
        codeMap.put("code_name", codeName);
        startParams.put("issue", KeyValueCodec.encodeMap(codeMap));
    }

    @Override
    protected String startMethod() {
        return "issue";
    }
}
