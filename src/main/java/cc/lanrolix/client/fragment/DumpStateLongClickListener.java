/*
 * Long-press handler that asks the state service over RPC for a query-state dump and shows it in a
 * dialog, which opens at once with a placeholder message and is refilled when the callback
 * delivers the state.
 */
package cc.lanrolix.client.fragment;

import androidx.appcompat.app.AlertDialog;
import android.view.View;

import com.github.ss.ServiceContext;
import com.github.ss.StateService;

import org.json.JSONException;
import org.json.JSONObject;

final class DumpStateLongClickListener implements View.OnLongClickListener {
    final ConnectFragment fragment;
    final AlertDialog dialog;
    final StateService service;

    DumpStateLongClickListener(ConnectFragment fragment, AlertDialog dialog, StateService service) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.service = service;
    }

    @Override
    public final boolean onLongClick(View v) {
        dialog.setMessage("Dumping...");
        StateService.StateCallback callback = state -> showDumpResult(dialog, state);
        StateService.QueryTask task = new StateService.QueryTask(service, callback);
        ServiceContext.getInstance().rpc.request("query-state", null, task);
        dialog.show();
        // Returning true consumes the long press.
        return true;
    }

    /**
     * Valid JSON is re-indented by four spaces; otherwise the parse error message replaces the
     * text.
     */
    private static void showDumpResult(AlertDialog dialog, String state) {
        try {
            JSONObject jsonObject = new JSONObject(state);
            String indented = jsonObject.toString(4);
            dialog.setMessage(indented);
        } catch (JSONException e) {
            dialog.setMessage(e.getMessage());
        }
    }
}
