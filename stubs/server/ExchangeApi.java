/*
 * Stand-in for the older versions' exchange (the "bourse" of SFox against NU): its WebSocket
 * (/exchange_server, JSON-RPC-like messages {method, params, msg_id}, answered with the same
 * method, and "error" null when there is none) and its REST paths (the payment-password check
 * that gives an order's transToken, and Google Play's price check and purchase report,
 * climb/v2/googlePay/...). It keeps its own order
 * book and wallets: a limit order rests until an order of the other side meets its price, a
 * market order takes what the book offers; every deal moves SFox and NU between the two wallets,
 * and the owners hear of it (order.update to the book's subscribers, deals.update for their
 * finished orders, balance.update, market_update). A user's wallet opens with the points of the
 * user's account (SecurityApi: its "sfox" and "nu"), or the exchange's new-wallet amounts; the
 * payment password and e-mail are the account's. server-data.json's "exchange" part gives the
 * new-wallet amounts, the last price, the orders the book starts with and the products' prices.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeApi {
    public static final String SOCKET_PATH = "/exchange_server";
    public static final String PAY_PASSWORD_PATH = "/climb/v2/user/checkPayPassword";
    public static final String WILL_PAY_PATH = "/climb/v2/googlePay/willPay";
    public static final String PAYMENT_SUCCESSFUL_PATH = "/climb/v2/googlePay/paymentSuccessful";
    static final int PASSWORD_TRIES = 3;
    static final long LOCK_MS = 30 * 60 * 1000L;

    /** One user's wallet and payment password. */
    public static final class Account {
        public final String user;
        public double availableSfox, freezeSfox, availableNu, freezeNu;
        int wrongPasswords;
        long lockedUntil;
        final Set<String> transTokens = new HashSet<>();

        Account(String user) {
            this.user = user;
        }

        JSONObject balance() throws JSONException {
            return new JSONObject().put("available_SFOX", availableSfox).put("freeze_SFOX", freezeSfox)
                    .put("available_NU", availableNu).put("freeze_NU", freezeNu);
        }
    }

    /** An order on the exchange. */
    public static final class Order {
        public final long id;
        public final String user, type, side;
        public final double price, amount;
        public double left, dealStock, dealMoney;
        public String state = "pending"; // pending, finished, canceled
        final long ctime;
        public boolean deleted;

        Order(long id, String user, String type, String side, double price, double amount, long ctime) {
            this.id = id;
            this.user = user;
            this.type = type;
            this.side = side;
            this.price = price;
            this.amount = amount;
            this.left = amount;
            this.ctime = ctime;
        }

        JSONObject record() throws JSONException {
            return new JSONObject().put("order_id", id).put("source", user).put("type", type).put("side", side)
                    .put("ctime", ctime).put("price", price).put("amount", amount).put("left", left)
                    .put("deal_stock", dealStock).put("deal_money", dealMoney).put("deal_fee", 0).put("state", state);
        }
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final List<Order> orders = new ArrayList<>();
    final List<Session> sessions = new ArrayList<>();
    final Map<String, Double> prices = new HashMap<>();
    double lastPrice, prevPrice;
    long nextId = 1000;
    double startSfox, startNu;

    private static ExchangeApi current;

    /** The exchange as it stands now (tests read its wallets and orders). */
    public static ExchangeApi current() {
        return current;
    }

    static void register() {
        ExchangeApi api = new ExchangeApi(StubServer.data("exchange"));
        current = api;
        StubServer.route("GET", SOCKET_PATH, call -> {
            String user = call.query("user_name");
            if (user == null || user.isEmpty()) return StubServer.error(401, "no user");
            return new MockResponse().withWebSocketUpgrade(api.new Session(user));
        });
        StubServer.route("POST", PAY_PASSWORD_PATH, call -> StubServer.json(200, api.checkPayPassword(new JSONObject(call.bodyText()))));
        StubServer.route("POST", WILL_PAY_PATH, call -> StubServer.json(200, api.willPay(new JSONObject(call.bodyText()))));
        StubServer.route("POST", PAYMENT_SUCCESSFUL_PATH, call -> StubServer.json(200,
                new JSONObject().put("code", 0).put("data", new JSONObject().put("state", "failure"))));
    }

    ExchangeApi(JSONObject ex) {
        try {
            JSONObject start = ex.getJSONObject("newWallet");
            startSfox = start.getDouble("sfox");
            startNu = start.getDouble("nu");
            lastPrice = prevPrice = ex.getDouble("lastPrice");
            JSONArray book = ex.getJSONArray("book");
            for (int i = 0; i < book.length(); i++) {
                JSONObject o = book.getJSONObject(i);
                Account a = account(o.getString("user"));
                String side = o.getString("side");
                double price = o.getDouble("price"), amount = o.getDouble("amount");
                if (side.equals("buy")) {
                    a.freezeSfox += price * amount;
                } else {
                    a.freezeNu += amount;
                }
                orders.add(new Order(nextId++, a.user, "limit", side, price, amount, System.currentTimeMillis()));
            }
            JSONObject products = ex.getJSONObject("products");
            for (java.util.Iterator<String> it = products.keys(); it.hasNext(); ) {
                String id = it.next();
                prices.put(id, products.getDouble(id));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("server-data.json: exchange", e);
        }
    }

    /** The account of a user, opened with the new-wallet amounts on first use. */
    public synchronized Account account(String user) {
        Account a = accounts.get(user);
        if (a == null) {
            a = new Account(user);
            JSONObject known = SecurityApi.user(user);
            a.availableSfox = known != null ? known.optDouble("sfox", 0) : startSfox;
            a.availableNu = known != null ? known.optDouble("nu", 0) : startNu;
            accounts.put(user, a);
        }
        return a;
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders);
    }

    /** State "0" with a transToken for the right password, "1" wrong, "2" locked (time left), "5" unknown user. */
    synchronized JSONObject checkPayPassword(JSONObject in) throws JSONException {
        JSONObject data = new JSONObject().put("action", in.optString("action"));
        JSONObject known = SecurityApi.byMail(in.optString("mail"));
        String user = known == null ? null : known.optString("userName");
        Account a = user == null ? null : accounts.get(user);
        String payPassword = user == null ? "" : known.optString("payPassword");
        long now = System.currentTimeMillis();
        if (a == null || payPassword.isEmpty()) {
            data.put("state", "5");
        } else if (a.lockedUntil > now) {
            data.put("state", "2").put("bindingTime", a.lockedUntil - now);
        } else if (!payPassword.equals(in.optString("paypwd"))) {
            a.wrongPasswords++;
            if (a.wrongPasswords >= PASSWORD_TRIES) {
                a.lockedUntil = now + LOCK_MS;
                a.wrongPasswords = 0;
                data.put("state", "2").put("bindingTime", LOCK_MS);
            } else {
                data.put("state", "1");
            }
        } else {
            a.wrongPasswords = 0;
            String token = UUID.randomUUID().toString();
            a.transTokens.add(token);
            data.put("state", "0").put("userToken", token).put("mail", in.optString("mail")).put("userName", user);
        }
        return new JSONObject().put("code", 0).put("data", data);
    }

    /** Google Play price check: "success" with the product's price, or "failure" for an unknown one. */
    synchronized JSONObject willPay(JSONObject in) throws JSONException {
        String product = in.optString("productId");
        Double price = prices.get(product);
        JSONObject data = new JSONObject().put("state", price == null ? "failure" : "success")
                .put("purchasePrice", price == null ? 0 : price);
        return new JSONObject().put("code", 0).put("data", data);
    }

    // ---- the socket ----

    final class Session extends WebSocketListener {
        final String user;
        final Set<String> subscribed = new HashSet<>();
        WebSocket socket;

        Session(String user) {
            this.user = user;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            synchronized (ExchangeApi.this) {
                sessions.add(this);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            List<Runnable> pushes = new ArrayList<>();
            JSONObject answer;
            synchronized (ExchangeApi.this) {
                try {
                    JSONObject in = new JSONObject(text);
                    answer = handle(this, in, pushes);
                    if (!answer.has("error")) answer.put("error", JSONObject.NULL);
                    answer.put("method", in.getString("method")).put("msg_id", in.opt("msg_id"));
                } catch (JSONException e) {
                    answer = new JSONObject();
                    try {
                        answer.put("error", new JSONObject().put("code", 1001).put("message", e.getMessage()));
                    } catch (JSONException ignored) {
                    }
                }
            }
            webSocket.send(answer.toString());
            for (Runnable r : pushes) r.run();
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            synchronized (ExchangeApi.this) {
                sessions.remove(this);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            synchronized (ExchangeApi.this) {
                sessions.remove(this);
            }
        }

        void push(String method, Object result) {
            try {
                socket.send(new JSONObject().put("method", method).put("result", result).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }

    private static JSONObject result(Object result) throws JSONException {
        return new JSONObject().put("result", result);
    }

    private static JSONObject status() throws JSONException {
        return result(new JSONObject().put("status", "success"));
    }

    JSONObject handle(Session s, JSONObject in, List<Runnable> pushes) throws JSONException {
        String method = in.getString("method");
        JSONArray params = in.optJSONArray("params");
        if (params == null) params = new JSONArray();
        Account me = account(s.user);
        switch (method) {
            case "market.subscribe":
            case "deals.subscribe":
            case "order.subscribe":
            case "balance.subscribe":
                s.subscribed.add(method.substring(0, method.indexOf('.')));
                return status();
            case "deals.unsubscribe":
            case "balance.unsubscribe":
                s.subscribed.remove(method.substring(0, method.indexOf('.')));
                return status();
            case "market.status":
                return result(new JSONObject().put("prev", prevPrice).put("last", lastPrice));
            case "balance.query":
                pushes.add(() -> {
                    try {
                        s.push("balance.update", me.balance());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                });
                return status();
            case "order.book":
                return result(page(book(params.getString(2)), 20, params.optLong(1)));
            case "order.pending":
            case "order.finished": {
                boolean pending = method.equals("order.pending");
                List<Order> mine = new ArrayList<>();
                for (Order o : orders) {
                    if (o.user.equals(s.user) && !o.deleted && pending == o.state.equals("pending")) mine.add(o);
                }
                mine.sort(Comparator.comparingLong((Order o) -> o.ctime).thenComparingLong(o -> o.id).reversed());
                return result(page(mine, params.getInt(0), params.getLong(1)));
            }
            case "order.put":
                return put(s, me, in, params, pushes);
            case "order.cancel": {
                Order o = find(s.user, params.getLong(0));
                if (o == null || !o.state.equals("pending")) return error(4, "no such pending order");
                o.state = "canceled";
                if (o.side.equals("buy")) {
                    double held = o.type.equals("limit") ? o.left * o.price : o.left;
                    me.freezeSfox -= held;
                    me.availableSfox += held;
                } else {
                    me.freezeNu -= o.left;
                    me.availableNu += o.left;
                }
                List<Order> changed = new ArrayList<>();
                changed.add(o);
                tell(changed, pushes, false);
                return result(new JSONObject().put("order_id", o.id));
            }
            case "order.delete": {
                Order o = find(s.user, params.getLong(0));
                if (o == null || o.state.equals("pending")) return error(4, "no such finished order");
                o.deleted = true;
                return result(new JSONObject().put("order_id", o.id));
            }
            default:
                return error(1004, "method not found");
        }
    }

    private Order find(String user, long id) {
        for (Order o : orders) {
            if (o.id == id && o.user.equals(user) && !o.deleted) return o;
        }
        return null;
    }

    private List<Order> book(String side) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders) {
            if (o.side.equals(side) && o.state.equals("pending") && o.type.equals("limit")) list.add(o);
        }
        Comparator<Order> byPrice = Comparator.comparingDouble(o -> o.price);
        list.sort((side.equals("buy") ? byPrice.reversed() : byPrice).thenComparingLong(o -> o.id));
        return list;
    }

    private static JSONObject page(List<Order> list, int limit, long offset) throws JSONException {
        JSONArray records = new JSONArray();
        for (int i = (int) offset; i < list.size() && records.length() < limit; i++) {
            records.put(list.get(i).record());
        }
        return new JSONObject().put("offset", offset).put("limit", limit).put("total", list.size()).put("records", records);
    }

    /** params: [market, type, side, amount (market buy: SFox to spend), price, note]; needs the transToken. */
    private JSONObject put(Session s, Account me, JSONObject in, JSONArray params, List<Runnable> pushes) throws JSONException {
        if (!me.transTokens.remove(in.optString("transToken"))) return error(15, "token invalid");
        String type = params.getString(1), side = params.getString(2);
        double amount = params.getDouble(3), price = params.getDouble(4);
        boolean limit = type.equals("limit");
        if (amount <= 0 || (limit && price <= 0) || !(side.equals("buy") || side.equals("sell"))) {
            return error(1001, "argument invalid");
        }
        if (side.equals("buy")) {
            double cost = limit ? amount * price : amount;
            if (cost > me.availableSfox + 1e-9) return error(13, "not enough SFOX");
            me.availableSfox -= cost;
            me.freezeSfox += cost;
        } else {
            if (amount > me.availableNu + 1e-9) return error(13, "not enough NU");
            me.availableNu -= amount;
            me.freezeNu += amount;
        }
        Order taker = new Order(nextId++, s.user, type, side, limit ? price : 0, amount, System.currentTimeMillis());
        orders.add(taker);
        List<Order> changed = match(taker);
        changed.add(taker);
        tell(changed, pushes, true);
        return result(new JSONObject().put("order_id", taker.id));
    }

    /** Deals the taker against the book at the makers' prices; returns the makers it touched. */
    private List<Order> match(Order taker) {
        boolean buy = taker.side.equals("buy");
        boolean market = taker.type.equals("market");
        List<Order> touched = new ArrayList<>();
        for (Order maker : book(buy ? "sell" : "buy")) {
            if (taker.left <= 1e-9) break;
            if (!market && (buy ? maker.price > taker.price : maker.price < taker.price)) break;
            // a market buy's "left" is SFox still to spend; everything else counts NU
            double qty = market && buy ? Math.min(maker.left, Math.floor(taker.left / maker.price)) : Math.min(maker.left, taker.left);
            if (qty <= 0) break;
            double money = qty * maker.price;
            Account mk = account(maker.user), tk = account(taker.user);
            Account buyer = buy ? tk : mk, seller = buy ? mk : tk;
            Order buyOrder = buy ? taker : maker;
            double held = buyOrder.type.equals("limit") ? qty * buyOrder.price : money;
            buyer.freezeSfox -= held;
            buyer.availableSfox += held - money;
            buyer.availableNu += qty;
            seller.freezeNu -= qty;
            seller.availableSfox += money;
            maker.left -= qty;
            taker.left -= market && buy ? money : qty;
            for (Order o : new Order[]{maker, taker}) {
                o.dealStock += qty;
                o.dealMoney += money;
            }
            if (maker.left <= 1e-9) maker.state = "finished";
            prevPrice = lastPrice;
            lastPrice = maker.price;
            touched.add(maker);
        }
        if (market || taker.left <= 1e-9) {
            // a market order never rests: what it could not deal goes back to its wallet
            Account tk = account(taker.user);
            if (taker.left > 1e-9) {
                if (buy) {
                    tk.freezeSfox -= taker.left;
                    tk.availableSfox += taker.left;
                } else {
                    tk.freezeNu -= taker.left;
                    tk.availableNu += taker.left;
                }
            }
            taker.state = "finished";
        }
        return touched;
    }

    /** Queues what the sessions hear of changed orders: the book, their finished orders, wallets, the price. */
    private void tell(List<Order> changed, List<Runnable> pushes, boolean priceMayMove) throws JSONException {
        JSONArray book = new JSONArray();
        Set<String> owners = new HashSet<>();
        for (Order o : changed) {
            owners.add(o.user);
            if (o.type.equals("limit")) book.put(o.record());
        }
        JSONObject market = new JSONObject().put("prev", prevPrice).put("last", lastPrice);
        for (Session s : new ArrayList<>(sessions)) {
            JSONArray finished = new JSONArray();
            for (Order o : changed) {
                if (o.user.equals(s.user) && o.state.equals("finished")) finished.put(o.record());
            }
            JSONObject balance = owners.contains(s.user) ? account(s.user).balance() : null;
            pushes.add(() -> {
                if (s.subscribed.contains("order") && book.length() > 0) s.push("order.update", book);
                if (s.subscribed.contains("deals") && finished.length() > 0) s.push("deals.update", finished);
                if (s.subscribed.contains("balance") && balance != null) s.push("balance.update", balance);
                if (priceMayMove && s.subscribed.contains("market")) s.push("market_update", market);
            });
        }
    }
}
