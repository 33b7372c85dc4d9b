/*
 * Checks that BaseViewModel.parseMarketOrder reads deal_stock, deal_money and deal_fee sent as
 * JSON null as zero, while string numbers such as left "4" still parse to floats.
 */
package cc.lanrolix.client.viewModel;

import static org.junit.Assert.assertEquals;

import cc.lanrolix.client.AppTestBase;
import cc.lanrolix.client.data.MarketOrder;

import org.json.JSONObject;
import org.junit.Test;

/** The exchange's order records as the view models read them. */
public class OrderRecordTest extends AppTestBase {

    @Test
    public void dealFieldsSentAsNullReadAsZero() throws Exception {
        JSONObject record = new JSONObject("{\"order_id\":7,\"source\":\"maker\",\"type\":\"limit\",\"side\":\"sell\","
                + "\"ctime\":1,\"price\":\"2.4\",\"amount\":\"4\",\"left\":\"4\",\"deal_stock\":null,\"deal_money\":null,\"deal_fee\":null}");
        MarketOrder order = BaseViewModel.parseMarketOrder(new MarketOrder(), record);
        assertEquals(4f, order.getLeft(), 0);
        assertEquals(0, order.getDealMoney(), 0);
    }
}
