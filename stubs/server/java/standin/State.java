/*
 * Stand-in for the state and rules of the app's account-aggregator backend and FIP data host
 * (served by StandInServer); not the real service.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/** In-memory state and rules of the stand-in backend. Not thread-safe: callers lock on the instance. */
class State {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final Duration OTP_LIFE = Duration.ofMinutes(5);
    private static final String[] PUBLIC_FIP_KEYS = {"fipID", "FIPName", "code", "logoUrl", "fiTypes", "identifiers", "selectable"};
    private static final Set<String> OPEN_STATES = Set.of("PENDING", "ACTIVE", "PAUSED");

    static class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static class User {
        String id, name, mobile, pin, vua, consentPin;
        boolean confirmed;
        final Map<String, JSONObject> accounts = new LinkedHashMap<>();
        final Set<String> linked = new HashSet<>();
        final Set<String> discovered = new HashSet<>();
        final Set<String> verified = new HashSet<>();
        final List<JSONObject> activity = new ArrayList<>();
    }

    private static class Consent {
        User user;
        JSONObject entry;
        JSONArray accounts = new JSONArray();
        final JSONArray timeline = new JSONArray();
    }

    private record Otp(String code, Instant expires) {
    }

    private record Link(User user, JSONObject fip, List<JSONObject> accounts) {
    }

    private final JSONArray fips;
    private final JSONArray fius;
    private final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> sessions = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    final Map<String, String> lastOtp = new HashMap<>();
    private final List<Consent> consents = new ArrayList<>();
    private final Map<String, Link> links = new HashMap<>();
    private final Random random = new SecureRandom();
    private int counter = 100;
    String baseUrl;

    State(JSONObject seed) throws JSONException {
        fips = seed.getJSONArray("fips");
        fius = seed.getJSONArray("fius");
    }

    // user/...

    JSONObject signUp(JSONObject req) throws JSONException {
        String mobile = req.getString("phone_number");
        if (users.containsKey(mobile) && users.get(mobile).confirmed)
            throw new ApiError(409, "ERR_USER_EXIST", "Mobile number already registered");
        User user = addUser(req.getString("username"), mobile, req.getString("password"));
        sendOtp(mobile, "signup:" + mobile, "SIGN_UP");
        return json("userConfirmed", false, "userID", user.id);
    }

    User addUser(String name, String mobile, String pin) {
        User user = new User();
        user.id = "usr-" + next();
        user.name = name;
        user.mobile = mobile;
        user.pin = pin;
        users.put(mobile, user);
        return user;
    }

    JSONObject confirmSignUp(JSONObject req) throws JSONException {
        User user = user(req.getString("username"), false);
        if (user.confirmed)
            throw new ApiError(409, "OTP_VERIFIED_ALREADY", "Mobile number already verified");
        checkOtp("signup:" + user.mobile, req.getString("code"));
        user.confirmed = true;
        return json("response", "success");
    }

    JSONObject resendSignUpOtp(JSONObject req) throws JSONException {
        User user = user(req.getString("username"), false);
        sendOtp(user.mobile, "signup:" + user.mobile, "SIGN_UP");
        return json("response", "success");
    }

    JSONObject setVua(JSONObject req) throws JSONException {
        User user = user(req.getString("phone_number"), true);
        String vua = req.getString("vua");
        if (!vua.matches("[^@\\s]+@[^@\\s]+"))
            throw new ApiError(400, "INVALID_VUA_FORMAT", "VUA must look like name@handle");
        user.vua = vua;
        user.consentPin = req.getString("consentPin");
        return json("status", true);
    }

    JSONObject login(JSONObject req) throws JSONException {
        User user = user(req.getString("username"), true);
        if (!user.pin.equals(req.getString("password")))
            throw new ApiError(400, "INVALID_LOGIN_CRED", "Wrong mobile number or PIN");
        String session = UUID.randomUUID().toString();
        sessions.put(session, user);
        return json("status", true, "session", session);
    }

    JSONObject profile(User user) throws JSONException {
        return json("userData", json("firstName", user.name.trim().split("\\s+")[0], "name", user.name,
                "mobile", user.mobile, "vua", user.vua));
    }

    JSONObject forgotPin(JSONObject req) throws JSONException {
        User user = user(req.getString("username"), true);
        sendOtp(user.mobile, "reset:" + user.mobile, "RESET_LOGIN_PIN");
        return json("status", true);
    }

    JSONObject resetPin(JSONObject req) throws JSONException {
        User user = user(req.getString("username"), true);
        String pin = req.getString("password");
        if (user.pin.equals(pin))
            throw new ApiError(409, "OLD_NEW_PASSWORD_SAME", "The new PIN equals the old one");
        checkOtp("reset:" + user.mobile, req.getString("code"));
        user.pin = pin;
        log(user, "RESET_LOGIN_PIN", null, null);
        return json("status", true);
    }

    private User user(String mobile, boolean confirmed) {
        User user = users.get(mobile);
        if (user == null || confirmed && !user.confirmed)
            throw new ApiError(404, "USER_NOT_FOUND", "No user with mobile number " + mobile);
        return user;
    }

    User session(String id) {
        User user = id == null ? null : sessions.get(id);
        if (user == null)
            throw new ApiError(400, "UNAUTHENTICATED", "Sign in again");
        return user;
    }

    // OTPs: the SMS is the console line.

    private void sendOtp(String mobile, String key, String purpose) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        otps.put(key, new Otp(code, Instant.now().plus(OTP_LIFE)));
        lastOtp.put(mobile, code);
        System.out.println("[sms] " + mobile + ": OTP " + code + " for " + purpose);
    }

    void expireOtps() {
        otps.replaceAll((key, otp) -> new Otp(otp.code(), Instant.now().minusSeconds(1)));
    }

    /** Null when the code is right (and uses it up), else the error code. */
    private String otpError(String key, String code) {
        Otp otp = otps.get(key);
        if (otp == null || !otp.code().equals(code))
            return "INVALID_OTP";
        if (otp.expires().isBefore(Instant.now()))
            return "OTP_EXPIRED";
        otps.remove(key);
        return null;
    }

    private void checkOtp(String key, String code) {
        String error = otpError(key, code);
        if (error != null)
            throw new ApiError(400, error, "OTP not accepted");
    }

    /** The user's consent PIN, or the OTP sent for this action through app/otp/send. */
    private void checkPinOrOtp(User user, String code, String actionType) {
        if (user.consentPin == null || !user.consentPin.equals(code))
            checkOtp("action:" + user.mobile + ":" + actionType, code);
    }

    JSONObject sendActionOtp(User user, JSONObject req) throws JSONException {
        String actionType = req.getString("actionType");
        sendOtp(user.mobile, "action:" + user.mobile + ":" + actionType, actionType);
        return json("status", true);
    }

    // app/fip, app/fiu, app/dashboard, app/activity-log

    JSONObject fipList() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < fips.length(); i++)
            list.put(new JSONObject(fips.getJSONObject(i), PUBLIC_FIP_KEYS));
        return json("fips", list);
    }

    JSONObject fiuList() throws JSONException {
        return json("fius", fius);
    }

    JSONObject dashboard(User user) throws JSONException {
        JSONArray linked = new JSONArray();
        JSONArray unlinked = new JSONArray();
        for (Map.Entry<String, JSONObject> account : user.accounts.entrySet())
            (user.linked.contains(account.getKey()) ? linked : unlinked).put(account.getValue());
        JSONObject groups = json("pending", new JSONArray(), "active", new JSONArray(), "paused", new JSONArray(),
                "inactive", new JSONArray(), "revoked", new JSONArray());
        for (Consent consent : consents) {
            if (consent.user != user)
                continue;
            String status = consent.entry.getString("status");
            if (status.equals("REJECTED"))
                continue;
            String group = status.equals("EXPIRED") ? "inactive" : status.toLowerCase(Locale.ROOT);
            groups.getJSONArray(group).put(consent.entry);
        }
        return json("bankAccounts", linked, "unLinkedBankAccounts", unlinked, "consents", groups);
    }

    JSONObject activityLog(User user) throws JSONException {
        return json("activityLogs", new JSONArray(user.activity));
    }

    private void log(User user, String eventType, String fipID, String fiuID) throws JSONException {
        user.activity.add(0, json("activityLogId", next(), "eventType", eventType, "timestamp", now(),
                "eventData", json("fipID", fipID, "fiuID", fiuID)));
    }

    // Consents

    JSONObject requestConsent(JSONObject req) throws JSONException {
        User user = null;
        for (User candidate : users.values())
            if (candidate.confirmed && (candidate.mobile.equals(req.optString("mobile")) || req.optString("vua").equals(candidate.vua)))
                user = candidate;
        if (user == null)
            throw new ApiError(404, "USER_NOT_FOUND", "No user with that mobile number or VUA");
        JSONObject fiu = find(fius, "fiuID", req.getString("fiuID"), "FIU_NOT_FOUND");
        Instant now = Instant.now();
        int n = next();
        String purpose = req.optString("purposeText", "Wealth management service");
        Consent consent = new Consent();
        consent.user = user;
        consent.entry = json("eventID", "evt-" + n, "timeStamp", ISO.format(now), "eventType", "CONSENT_REQUEST",
                "transactionID", UUID.randomUUID().toString(), "refParentEventId", "", "refLoginSessionId", "",
                "refUserId", user.id, "status", "PENDING", "consentStatus", "PENDING",
                "fetch_type", req.optString("fetchType", "PERIODIC"), "fiuID", fiu.getString("fiuID"),
                "fiu_name", fiu.getString("name"), "noOfConsents", "0", "startTime", ISO.format(now),
                "expireTime", time(req, "expireTime", now.plus(365, ChronoUnit.DAYS)),
                "refConsentArtefactId", "art-" + n, "purposeId", 101, "purposeText", purpose, "purpose", purpose,
                "datarangeFrom", time(req, "datarangeFrom", now.minus(365, ChronoUnit.DAYS)),
                "datarangeTo", time(req, "datarangeTo", now),
                "frequencyUnit", req.optString("frequencyUnit", "MONTH"), "frequencyValue", req.optString("frequencyValue", "1"),
                "data_life_unit", req.optString("dataLifeUnit", "MONTH"), "data_life_value", req.optString("dataLifeValue", "1"),
                "consentTypes", req.optString("consentTypes", "PROFILE,SUMMARY,TRANSACTIONS"),
                "linkedAccounts", 0, "consentUpdatedAt", JSONObject.NULL, "consentId", "cns-" + n, "refId", "",
                "fipId", "", "fipName", "", "otprefNumber", "", "consentArtefactID", "art-" + n);
        consents.add(consent);
        addEvent(consent, "CONSENT_REQUEST");
        return json("eventID", consent.entry.getString("eventID"));
    }

    private static String time(JSONObject req, String key, Instant fallback) throws JSONException {
        return ISO.format(req.has(key) ? Instant.parse(req.getString(key)) : fallback);
    }

    JSONObject confirmConsent(User user, JSONObject req) throws JSONException {
        Consent consent = consent(user, req.getString("refEventId"));
        if (!consent.entry.getString("status").equals("PENDING"))
            throw new ApiError(409, "CONSENT_NOT_IN_PENDING_STATE", "The consent is not pending");
        JSONArray asked = req.optJSONArray("accounts");
        boolean approve = asked != null && asked.length() > 0;
        Map<String, JSONObject> chosen = new LinkedHashMap<>();
        for (int i = 0; approve && i < asked.length(); i++) {
            String ref = asked.getJSONObject(i).optString("accountRefNumber");
            if (user.linked.contains(ref))
                chosen.put(ref, user.accounts.get(ref));
        }
        if (approve && chosen.isEmpty())
            throw new ApiError(404, "ACCOUNT_NOT_FOUND", "None of the accounts is linked");
        checkOtp("action:" + user.mobile + ":" + (approve ? "CONSENT_CONFIRMED" : "CONSENT_REJECT"), req.optString("OTP"));
        if (!approve) {
            change(consent, "REJECTED", "CONSENT_REJECT");
            return json("status", true);
        }
        JSONObject first = chosen.values().iterator().next();
        consent.accounts = new JSONArray(chosen.values());
        consent.entry.put("linkedAccounts", chosen.size()).put("noOfConsents", String.valueOf(chosen.size())).put("fipId", first.get("fipID")).put("fipName", first.get("FIPName"));
        JSONObject frequency = req.optJSONObject("Frequency");
        if (frequency != null)
            consent.entry.put("frequencyUnit", frequency.getString("unit")).put("frequencyValue", frequency.getString("value"));
        if (req.has("consentTypes"))
            consent.entry.put("consentTypes", req.getJSONArray("consentTypes").join(",").replace("\"", ""));
        change(consent, "ACTIVE", "CONSENT_CONFIRMED");
        return json("status", true);
    }

    JSONObject updateConsent(User user, JSONObject req) throws JSONException {
        Consent consent = consent(user, req.getString("consentID"));
        String from = consent.entry.getString("status");
        String to = req.getString("status");
        String event = null;
        if (to.equals("PAUSED") && from.equals("ACTIVE"))
            event = "CONSENT_PAUSED";
        else if (to.equals("ACTIVE") && from.equals("PAUSED"))
            event = "CONSENT_RESUMED";
        else if (to.equals("REVOKED") && (from.equals("ACTIVE") || from.equals("PAUSED")))
            event = "CONSENT_REVOKED";
        if (event == null)
            throw new ApiError(409, "CONSENT_CANT_UPDATE", "Can't change a consent from " + from + " to " + to);
        checkPinOrOtp(user, req.optString("OTP"), event);
        change(consent, to, event);
        return json("status", true);
    }

    JSONObject consentDetails(User user, String id) throws JSONException {
        Consent consent = consent(user, id);
        JSONObject e = consent.entry;
        Set<String> fiTypes = new TreeSet<>();
        for (int i = 0; i < consent.accounts.length(); i++)
            fiTypes.add(consent.accounts.getJSONObject(i).getString("fiType"));
        JSONObject detail = json("consentStart", e.get("startTime"), "consentExpiry", e.get("expireTime"),
                "fetchType", e.get("fetch_type"), "consentTypes", new JSONArray(Arrays.asList(e.getString("consentTypes").split(","))),
                "fiTypes", new JSONArray(fiTypes), "DataConsumer", json("id", e.get("fiuID")),
                "Purpose", json("text", e.get("purposeText")),
                "FIDataRange", json("from", e.get("datarangeFrom"), "to", e.get("datarangeTo")),
                "DataLife", json("unit", e.get("data_life_unit"), "value", e.get("data_life_value")),
                "Frequency", json("unit", e.get("frequencyUnit"), "value", e.get("frequencyValue")));
        JSONObject state = json("status", e.get("status"), "consentArtefactId", e.get("consentArtefactID"), "consentId", e.get("consentId"));
        return json("consents", new JSONArray().put(state), "accounts", consent.accounts,
                "info", json("timestamp", e.get("timeStamp"), "txnid", e.get("transactionID"), "ConsentDetail", detail));
    }

    JSONObject consentTimeline(User user, String id) throws JSONException {
        Consent consent = consent(user, id);
        JSONObject e = consent.entry;
        Map<String, JSONObject> fipInfo = new LinkedHashMap<>();
        for (int i = 0; i < consent.accounts.length(); i++) {
            JSONObject account = consent.accounts.getJSONObject(i);
            String fipID = account.getString("fipID");
            fipInfo.put(fipID, json("consentTypes", e.get("consentTypes"), "fiTypes", account.get("fiType"),
                    "fipID", fipID, "DataProviderId", fipID));
        }
        JSONArray newestFirst = new JSONArray();
        for (int i = consent.timeline.length() - 1; i >= 0; i--)
            newestFirst.put(consent.timeline.get(i));
        return json("consentInfo", json("dataConsumerId", e.get("fiuID"), "purposeText", e.get("purposeText"),
                        "status", e.get("status"), "consentTypes", e.get("consentTypes"), "fiuID", e.get("fiuID"),
                        "fipInfo", new JSONArray(fipInfo.values())),
                "consentTimeline", newestFirst);
    }

    /** Consents past their expiry time become EXPIRED. */
    void expireConsents() throws JSONException {
        Instant now = Instant.now();
        for (Consent consent : consents)
            if (OPEN_STATES.contains(consent.entry.getString("status"))
                    && Instant.parse(consent.entry.getString("expireTime")).isBefore(now))
                change(consent, "EXPIRED", "CONSENT_EXPIRED");
    }

    private Consent consent(User user, String id) throws JSONException {
        for (Consent consent : consents)
            if (consent.user == user && (id.equals(consent.entry.getString("eventID"))
                    || id.equals(consent.entry.getString("consentId")) || id.equals(consent.entry.getString("consentArtefactID"))))
                return consent;
        throw new ApiError(404, "CONSENT_NOT_FOUND", "No consent " + id);
    }

    private void change(Consent consent, String status, String event) throws JSONException {
        consent.entry.put("status", status).put("consentStatus", status).put("consentUpdatedAt", now());
        addEvent(consent, event);
    }

    private void addEvent(Consent consent, String event) throws JSONException {
        consent.timeline.put(json("eventType", event, "status", "SUCCESS", "timeStamp", now(),
                "refConsentArtefactId", consent.entry.get("consentArtefactID"), "actionStatus", "SUCCESS"));
        log(consent.user, event, null, consent.entry.getString("fiuID"));
    }

    // Accounts: discovery, identifier OTP, linking, delinking

    JSONObject discover(User user, JSONObject req) throws JSONException {
        JSONObject fip = find(fips, "fipID", req.getString("fipID"), "FIP_NOT_FOUND");
        JSONArray sent = req.getJSONArray("fips").getJSONObject(0).getJSONArray("data");
        Map<String, String> strong = new LinkedHashMap<>();
        for (int i = 0; i < sent.length(); i++) {
            String type = sent.getJSONObject(i).optString("type");
            JSONArray identifiers = fip.getJSONArray("identifiers");
            for (int j = 0; j < identifiers.length(); j++)
                if (identifiers.getJSONObject(j).getString("type").equals(type)
                        && identifiers.getJSONObject(j).getString("category").equals("STRONG"))
                    strong.put(type, sent.getJSONObject(i).optString("value"));
        }
        for (Map.Entry<String, String> id : strong.entrySet()) {
            String key = id.getKey() + ":" + id.getValue();
            if (fip.optBoolean("verifyIdentifier") && !user.verified.contains(key)) {
                sendOtp(user.mobile, "identifier:" + user.mobile + ":" + key, "VERIFY_IDENTIFIER");
                return json("code", "IDENTIFIER_NOT_VERIFIED");
            }
        }
        JSONArray found = new JSONArray();
        JSONArray holders = fip.getJSONArray("holders");
        for (int i = 0; i < holders.length(); i++) {
            JSONObject holder = holders.getJSONObject(i);
            boolean matches = !strong.isEmpty();
            for (Map.Entry<String, String> id : strong.entrySet())
                matches &= id.getValue().equals(holder.optString(id.getKey()));
            JSONArray accounts = holder.getJSONArray("accounts");
            for (int j = 0; matches && j < accounts.length(); j++) {
                JSONObject account = accounts.getJSONObject(j);
                user.discovered.add(account.getString("accRefNumber"));
                found.put(json("FIType", account.get("FIType"), "accType", account.get("accType"),
                        "accRefNumber", account.get("accRefNumber"), "maskedAccNumber", account.get("maskedAccNumber")));
            }
        }
        if (found.length() > 0)
            log(user, "DISCOVER_ACCOUNT", fip.getString("fipID"), null);
        return json("txnid", UUID.randomUUID().toString(), "timestamp", now(), "DiscoveredAccounts", found);
    }

    JSONObject validateIdentifier(User user, JSONObject req) throws JSONException {
        String id = req.getString("identifierType") + ":" + req.getString("identifierValue");
        String error = otpError("identifier:" + user.mobile + ":" + id, req.optString("OTP"));
        if ("OTP_EXPIRED".equals(error))
            throw new ApiError(400, error, "OTP expired");
        if (error == null)
            user.verified.add(id);
        return json("status", error == null);
    }

    JSONObject link(User user, JSONObject req) throws JSONException {
        JSONObject fip = find(fips, "fipID", req.getJSONObject("fip").getString("FIPID"), "FIP_NOT_FOUND");
        JSONArray asked = req.getJSONArray("discoveredAccounts");
        List<JSONObject> accounts = new ArrayList<>();
        for (int i = 0; i < asked.length(); i++) {
            String ref = asked.getJSONObject(i).getString("accRefNumber");
            JSONObject account = fipAccount(fip, ref);
            if (account == null || !user.discovered.contains(ref))
                throw new ApiError(404, "ACCOUNT_NOT_FOUND", "No discovered account " + ref);
            if (user.linked.contains(ref))
                throw new ApiError(409, "ACCOUNT_LINKED_ALREADY", "Account " + ref + " is already linked");
            accounts.add(account);
        }
        if (accounts.isEmpty())
            throw new ApiError(400, "INVALID_LINK_ACCOUNT_ACTION", "No account to link");
        String ref = "ref-" + next();
        links.put(ref, new Link(user, fip, accounts));
        JSONObject data = json("AuthenticatorType", "OTP", "RefNumber", ref);
        if (fip.optBoolean("directAuth"))
            data.put("AuthenticatorType", "DIRECT").put("refUrl", baseUrl + "fip/authorize/" + ref);
        else
            sendOtp(user.mobile, "link:" + ref, "LINK_ACCOUNT");
        return json("data", data, "AuthenticatorType", data.get("AuthenticatorType"), "RefNumber", ref,
                "refUrl", data.opt("refUrl"));
    }

    JSONObject confirmLink(User user, JSONObject req) throws JSONException {
        String ref = req.optString("RefNumber");
        if (!links.containsKey(ref) || links.get(ref).user() != user)
            throw new ApiError(404, "ACCOUNT_NOT_FOUND", "No link request " + ref);
        checkOtp("link:" + ref, req.optString("otp"));
        completeLink(ref);
        return json("status", true);
    }

    /** The page a direct-authentication FIP sends the user to; opening it completes the link. */
    JSONObject authorizeLink(String ref) throws JSONException {
        if (!links.containsKey(ref) || !links.get(ref).fip().optBoolean("directAuth"))
            throw new ApiError(404, "ACCOUNT_NOT_FOUND", "No link request " + ref);
        completeLink(ref);
        return json("status", true, "message", "Accounts linked");
    }

    private void completeLink(String ref) throws JSONException {
        Link link = links.remove(ref);
        User user = link.user();
        for (JSONObject account : link.accounts()) {
            String accRef = account.getString("accRefNumber");
            if (!user.accounts.containsKey(accRef))
                user.accounts.put(accRef, json("userAccountID", next(), "userID", user.id, "accountRefNumber", accRef,
                        "FIPName", link.fip().get("FIPName"), "fipID", link.fip().get("fipID"),
                        "maskedAccountNumber", account.get("maskedAccNumber"), "maskedAccNumber", account.get("maskedAccNumber"),
                        "fiType", account.get("FIType"), "accountType", account.get("accType"), "nickName", ""));
            user.accounts.get(accRef).put("linkRefNumber", ref);
            user.linked.add(accRef);
            log(user, "LINK_ACCOUNT", link.fip().getString("fipID"), null);
        }
    }

    void linkAccount(String mobile, String fipID, String accRefNumber) throws JSONException {
        User user = user(mobile, true);
        user.discovered.add(accRefNumber);
        completeLink(link(user, json("fip", json("FIPID", fipID), "discoveredAccounts",
                new JSONArray().put(json("accRefNumber", accRefNumber)))).getString("RefNumber"));
    }

    JSONObject delink(User user, JSONObject req) throws JSONException {
        JSONArray ids = req.getJSONArray("accountIds");
        List<JSONObject> chosen = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject found = null;
            for (JSONObject account : user.accounts.values())
                if (account.getInt("userAccountID") == ids.getInt(i))
                    found = account;
            if (found == null)
                throw new ApiError(404, "ACCOUNT_NOT_FOUND", "No account " + ids.get(i));
            if (!user.linked.contains(found.getString("accountRefNumber")))
                throw new ApiError(409, "ACCOUNT_ALREADY_DELINK", "Account " + ids.get(i) + " is already delinked");
            chosen.add(found);
        }
        checkPinOrOtp(user, req.has("consentPin") ? req.getString("consentPin") : req.optString("OTP"), "DELINK_ACCOUNT");
        for (JSONObject account : chosen) {
            user.linked.remove(account.getString("accountRefNumber"));
            log(user, "DELINK_ACCOUNT", account.getString("fipID"), null);
        }
        return json("status", true);
    }

    // FIP data host: balancerequest and datarequest, for the signed-in user's linked accounts

    JSONObject fipData(User user, JSONObject req, boolean withTransactions) throws JSONException {
        String number = req.getJSONObject("Account").getString("accNumber");
        JSONObject account = null;
        for (int i = 0; account == null && i < fips.length(); i++)
            account = fipAccount(fips.getJSONObject(i), number);
        if (account == null || !user.linked.contains(number))
            throw new ApiError(404, "ACCOUNT_NOT_FOUND", "No account " + number);
        if (!withTransactions)
            return json("accNumber", number, "balance", account.get("balance"));
        long paise = new BigDecimal(account.getString("balance")).movePointRight(2).longValueExact();
        return json("accNumber", number, "balance", String.format("%010d%03d", 0, paise), "data", account.get("transactions"));
    }

    private static JSONObject fipAccount(JSONObject fip, String accRefNumber) throws JSONException {
        JSONArray holders = fip.getJSONArray("holders");
        for (int i = 0; i < holders.length(); i++) {
            JSONArray accounts = holders.getJSONObject(i).getJSONArray("accounts");
            for (int j = 0; j < accounts.length(); j++)
                if (accounts.getJSONObject(j).getString("accRefNumber").equals(accRefNumber))
                    return accounts.getJSONObject(j);
        }
        return null;
    }

    private static JSONObject find(JSONArray list, String key, String value, String errorCode) throws JSONException {
        for (int i = 0; i < list.length(); i++)
            if (list.getJSONObject(i).getString(key).equals(value))
                return list.getJSONObject(i);
        throw new ApiError(404, errorCode, "No " + key + " " + value);
    }

    private int next() {
        return ++counter;
    }

    private static String now() {
        return ISO.format(Instant.now());
    }

    /** An object of the given key/value pairs; a null value leaves its key out. */
    static JSONObject json(Object... pairs) throws JSONException {
        JSONObject object = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2)
            object.put((String) pairs[i], pairs[i + 1]);
        return object;
    }
}
