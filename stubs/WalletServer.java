// A stand-in for the wallet operator's server: in memory, for trying walletlib locally. It is not the real service.
// Run: java stubs/WalletServer.java [port]   (port 8080 by default; listens on 127.0.0.1 only)
// Point JrmfClient.setBaseUrl at http://127.0.0.1:<port>/ .
// SMS codes are not sent anywhere: they are printed on this console.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class WalletServer {

    // 错误码（respstat），成功为 "0000"
    static final String E_PARAM = "W1001";   // 参数缺失或格式不对（金额、卡号、手机号）
    static final String E_PWD = "W1002";     // 支付密码错误
    static final String E_NO_PWD = "W1003";  // 尚未设置支付密码
    static final String E_CODE = "W1004";    // 短信验证码错误
    static final String E_TOKEN = "W1005";   // trade_id / mobileToken / valiToken 未知或已用过
    static final String E_BALANCE = "W1006"; // 金额超过余额
    static final String E_LIMIT = "W1007";   // 低于最低提现金额或超过今日提现额度
    static final String E_CARD = "W1008";    // 银行卡未绑定
    static final String E_AUTH = "W1009";    // 未实名，或姓名、身份证号与实名信息不符
    static final String E_AREA = "W1010";    // 省、市或银行不存在
    static final String E_RP = "W1011";      // 红包不存在
    static final String E_ORDER = "W1012";   // 订单不存在
    static final String E_PATH = "S0404";    // 接口不存在

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy年M月");
    static final DateTimeFormatter ORDER_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final BigDecimal ZERO = new BigDecimal("0.00"), DAY_LIMIT = new BigDecimal("50000.00"),
            MIN_REDEEM = new BigDecimal("1.00"), PAY_LIMIT = new BigDecimal("50000.00");
    static final Random RANDOM = new Random();
    static long seq = 1;

    // ---- 种子数据：银行（按卡号前缀）、省市、红包 ----
    record Bank(String bankNo, String bankName, String prefix) {}
    static final List<Bank> BANKS = List.of(new Bank("0101", "东方银行", "6222"),
            new Bank("0102", "长江银行", "6228"), new Bank("0103", "南山银行", "6217"),
            new Bank("0999", "城乡商业银行", null)); // 其他卡号
    record Area(String areacode, String areaname) {}
    static final Map<Area, List<Area>> PROVINCES = new LinkedHashMap<>();
    static final String[] BRANCH_KINDS = {"分行营业部", "中心支行", "高新区支行"};

    record Receive(String custUid, String nickname, LocalDateTime time, BigDecimal money) {}
    record Packet(String envelopeId, String custUid, String username, String content, int type, int isGroup,
                  int total, BigDecimal totalMoney, LocalDateTime created, List<Receive> receives) {}
    static final Map<String, Packet> PACKETS = new LinkedHashMap<>();

    static {
        PROVINCES.put(new Area("440000", "广东省"), List.of(new Area("440100", "广州市"),
                new Area("440300", "深圳市"), new Area("440400", "珠海市")));
        PROVINCES.put(new Area("330000", "浙江省"), List.of(new Area("330100", "杭州市"), new Area("330200", "宁波市")));
        PROVINCES.put(new Area("510000", "四川省"), List.of(new Area("510100", "成都市"), new Area("510700", "绵阳市")));

        LocalDateTime now = LocalDateTime.now().withNano(0);
        String[] names = {"阿杰", "小雨", "老王", "大熊", "木子", "橙子", "晴天", "阿飞", "小鹿", "豆豆", "海风", "阿青"};
        String[] amounts = {"8.80", "3.25", "6.66", "2.10", "5.00", "7.45", "1.88", "4.20", "6.01", "3.33", "9.12", "2.48"};
        LocalDateTime sent = now.minusDays(3);
        List<Receive> receives = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            receives.add(new Receive("seed" + (i + 1), names[i], sent.plusSeconds(37L * (i + 1)), new BigDecimal(amounts[i])));
        }
        // 拼手气群红包：15 个，领了 12 个，已过期
        PACKETS.put("rp1001", new Packet("rp1001", "1001", "小明", "恭喜发财，大吉大利", 1, 1, 15,
                new BigDecimal("66.00"), sent, receives));
        // 单个红包：无人领取，已过期
        PACKETS.put("rp1002", new Packet("rp1002", "1001", "小明", "一点心意", 0, 0, 1,
                new BigDecimal("8.88"), now.minusDays(2), List.of()));
    }

    // ---- 内存状态 ----
    static class Card {
        final String bankCardNo, bankName, bankNo, mobileNo;
        String provinceCode = "", provinceName = "", cityCode = "", cityName = ""; // 快速提现后记下的开户行所在地
        int isTransferSuc;
        Card(String bankCardNo, String mobileNo) {
            this.bankCardNo = bankCardNo;
            this.mobileNo = mobileNo;
            bankName = bankFor(bankCardNo).bankName();
            bankNo = bankFor(bankCardNo).bankNo();
        }
    }
    record Trade(String opType, LocalDateTime time, String orderNo, BigDecimal money, BigDecimal charge, String name,
                 String tradeName, String transferType, String payTypeDesc, String bankName, String bankCardNo,
                 String status, String remark) {}
    static class User {
        final String custUid;
        BigDecimal balance = ZERO;
        final List<Card> cards = new ArrayList<>();
        final List<Trade> trades = new ArrayList<>(); // 旧的在前
        String tranPwd, realName, identityNo;
        boolean indexSeen;
        User(String custUid) { this.custUid = custUid; }
    }
    /** 待验证的短信：kind 为 charge / bind / findPwd，data 为发码时的参数 */
    record Sms(String kind, String custUid, String code, Map<String, String> data) {}

    static final Map<String, User> users = new HashMap<>();
    static final Map<String, Sms> pending = new HashMap<>();      // trade_id / mobileToken -> 短信
    static final Map<String, String> valiTokens = new HashMap<>(); // valiToken -> custUid

    // ---- 路由 ----
    interface Route { String answer(User u, Map<String, String> f); }
    static final Map<String, Route> ROUTES = new LinkedHashMap<>();

    static void on(String path, Route r) { ROUTES.put(path.startsWith("api/") ? path : "api/v1/wallet/" + path, r); }

    static {
        on("api/v3/wallet/ifWallet.shtml", (u, f) -> ok("isHasPwd", hasPwd(u)));
        on("index.shtml", (u, f) -> {
            int inType = u.indexSeen ? 1 : 0; // 0 新用户（首次请求），1 老用户
            u.indexSeen = true;
            return ok("balance", fmt(u.balance), "freezeBlance", fmt(ZERO), "userCardCount", u.cards.size(),
                    "freezeExist", false, "isHasPwd", hasPwd(u), "isSupportRedEnvelope", 1,
                    "serviceChargeRedeem", 1, "isSupportQuickRedeem", 1, "inType", inType);
        });
        on("sc/index.shtml", (u, f) -> ok("balance", fmt(u.balance), "isHasPwd", hasPwd(u)));
        on("account/chargeInfo.shtml", (u, f) -> ok("accountList", cards(u), "isNewUser", newUser(u)));
        on("account/myAccountList.shtml", (u, f) -> ok("accountList", cards(u), "isNewUser", newUser(u)));
        on("account/chargeSendCode.shtml", WalletServer::chargeSendCode);
        on("account/chargeValiCode.shtml", WalletServer::chargeValiCode);
        on("account/redeemInfo.shtml", WalletServer::redeemInfo);
        on("account/serviceFeeTrial.shtml", (u, f) -> ok("serviceFee", fmt(fee(money(f.get("money"))))));
        on("account/redeem.shtml", (u, f) -> redeem(u, f, false, false));
        on("account/newOrdinaryRedeemForFee.shtml", (u, f) -> redeem(u, f, false, true));
        on("account/quickRedeem.shtml", (u, f) -> redeem(u, f, true, false));
        on("account/newQuickRedeemForFee.shtml", (u, f) -> redeem(u, f, true, true));
        on("account/tradeHistory.shtml", WalletServer::tradeHistory);
        on("account/valiTranPwd.shtml", (u, f) -> { checkPwd(u, f.get("aesTranPwd")); return valiToken(u); });
        on("account/unBinding.shtml", (u, f) -> {
            checkPwd(u, f.get("tranPwd"));
            u.cards.remove(card(u, f.get("bankcardno")));
            return ok();
        });
        on("banklist.shtml", (u, f) -> ok("bankList", BANKS.stream()
                .map(b -> obj("bankName", b.bankName(), "bankNo", b.bankNo(), "logo_url", "")).toList()));
        on("bindCard/vailBankInfo.shtml", (u, f) -> {
            Bank b = bankFor(cardNo(f));
            return ok("bankName", b.bankName(), "bankNo", b.bankNo());
        });
        on("bindCard/vailCardSendCode.shtml", WalletServer::bindSendCode);
        on("bindCard/vailCardVailCode.shtml", WalletServer::bindVailCode);
        on("bindCard/setTranPwd.shtml", (u, f) -> { u.tranPwd = required(f, "aesTranPwd"); return ok(); });
        on("sc/setTranPwd.shtml", (u, f) -> {
            String token = f.getOrDefault("valiToken", ""), pwd = required(f, "aesTranPwd");
            check(u.custUid.equals(valiTokens.remove(token)), E_TOKEN, "验证已失效，请重新验证");
            u.tranPwd = pwd;
            return ok();
        });
        on("sc/saveUserInfo.shtml", (u, f) -> {
            String pwd = required(f, "aesTranPwd");
            setIdentity(u, f);
            u.tranPwd = pwd;
            return ok();
        });
        on("unCenter/updateUserInfo.shtml", (u, f) -> { setIdentity(u, f); return ok(); });
        on("unCenter/index.shtml", (u, f) -> ok("isAuthentication", u.realName != null ? 1 : 0,
                "realName", Objects.toString(u.realName, ""), "identityNo", Objects.toString(u.identityNo, "")));
        on("sc/findTranPwdByInfo.shtml", (u, f) -> { checkIdentity(u, f); return valiToken(u); });
        on("sc/findTranPwdSendCode.shtml", (u, f) -> {
            checkIdentity(u, f);
            return ok("mobileToken", sendCode("findPwd", u, mobile(f), Map.of()));
        });
        on("sc/findTranPwdvaliCode.shtml", (u, f) -> {
            verifySms("findPwd", u, f.get("mobileToken"), f.get("phoneCode"));
            return valiToken(u);
        });
        on("order/appealOrder.shtml", (u, f) -> ok("orderNo", trade(u, f.get("orderNo")).orderNo()));
        on("order/questionOrder.shtml", (u, f) -> ok("orderNo", trade(u, f.get("orderNo")).orderNo()));
        on("redEnvelope/sendHistory.shtml", (u, f) -> ok());
        on("redEnvelope/receiveHistory.shtml", (u, f) -> ok());
        on("cityList.shtml", (u, f) -> ok("cityList", cities(f.get("provinceCode")).stream().map(WalletServer::area).toList()));
        on("branchList.shtml", WalletServer::branchList);
        on("redDetai.shtml", WalletServer::redDetail);
        on("queryRedEnvelopeById.shtml", WalletServer::redEnvelope);
    }

    // ---- 充值 ----
    static String chargeSendCode(User u, Map<String, String> f) {
        Card c = card(u, f.get("bankCardNo"));
        BigDecimal amount = money(f.get("amount"));
        check(amount.compareTo(PAY_LIMIT) <= 0, E_LIMIT, "超过单笔充值限额" + fmt(PAY_LIMIT) + "元");
        String tradeId = sendCode("charge", u, c.mobileNo, Map.of("bankCardNo", c.bankCardNo, "amount", fmt(amount)));
        return ok("trade_id", tradeId);
    }

    static String chargeValiCode(User u, Map<String, String> f) {
        Sms s = verifySms("charge", u, f.get("tradeId"), f.get("tradeCode"));
        Card c = card(u, s.data().get("bankCardNo"));
        BigDecimal amount = new BigDecimal(s.data().get("amount"));
        u.balance = u.balance.add(amount);
        u.trades.add(new Trade("in", now(), orderNo(), amount, ZERO, "充值", "充值成功", "银行卡充值", "银行卡",
                c.bankName, mask(c.bankCardNo), "交易成功", "从" + c.bankName + desc(c.bankCardNo) + "充值到零钱"));
        return ok();
    }

    // ---- 绑卡 ----
    static String bindSendCode(User u, Map<String, String> f) {
        String no = cardNo(f);
        Map<String, String> data = Map.of("realName", required(f, "realName"), "identityNo", required(f, "identityNo"),
                "bankCardNo", no, "mobileNo", mobile(f));
        return ok("mobileToken", sendCode("bind", u, data.get("mobileNo"), data));
    }

    static String bindVailCode(User u, Map<String, String> f) {
        Map<String, String> d = verifySms("bind", u, f.get("mobileToken"), f.get("phoneCode")).data();
        Card c = new Card(d.get("bankCardNo"), d.get("mobileNo"));
        u.cards.removeIf(old -> old.bankCardNo.equals(c.bankCardNo));
        u.cards.add(c);
        u.realName = d.get("realName");
        u.identityNo = d.get("identityNo");
        return ok();
    }

    // ---- 提现 ----
    static String redeemInfo(User u, Map<String, String> f) {
        BigDecimal left = dayLeft(u);
        return ok("accountList", cards(u), "balance", fmt(u.balance), "redeemMoneyLeft", fmt(left),
                "quickRedeemMoneyLeft", fmt(left), "maxDayQuickRedeemMoney", fmt(DAY_LIMIT),
                "onlineBankingBalance", fmt(u.balance), "redeemMin", fmt(MIN_REDEEM),
                "redeemDesc", "预计1-3个工作日到账", "redeemDesc1", "预计2小时内到账", "isNewUser", newUser(u),
                "provinceList", PROVINCES.keySet().stream().map(WalletServer::area).toList());
    }

    static String redeem(User u, Map<String, String> f, boolean quick, boolean withFee) {
        Card c = card(u, f.get("bankCardNo"));
        BigDecimal amount = money(f.get("balance"));
        check(amount.compareTo(MIN_REDEEM) >= 0, E_LIMIT, "提现金额不能低于" + fmt(MIN_REDEEM) + "元");
        checkPwd(u, f.get("tradepwd"));
        check(amount.compareTo(u.balance) <= 0, E_BALANCE, "余额不足，当前余额" + fmt(u.balance) + "元");
        check(amount.compareTo(dayLeft(u)) <= 0, E_LIMIT, "超过今日可提现额度" + fmt(dayLeft(u)) + "元");
        if (quick && !f.getOrDefault("provinceCode", "").isEmpty() && !f.getOrDefault("cityCode", "").isEmpty()) {
            c.provinceCode = f.get("provinceCode");
            c.provinceName = f.getOrDefault("provinceName", "");
            c.cityCode = f.get("cityCode");
            c.cityName = f.getOrDefault("cityName", "");
            c.isTransferSuc = 1;
        }
        BigDecimal charge = withFee ? fee(amount) : ZERO;
        String kind = quick ? "快速提现" : "普通提现";
        u.balance = u.balance.subtract(amount);
        u.trades.add(new Trade("out", now(), orderNo(), amount, charge, "提现", "提现成功", kind, "零钱", c.bankName,
                mask(c.bankCardNo), "交易成功", "手续费" + fmt(charge) + "元，到账" + fmt(amount.subtract(charge)) + "元"));
        return ok();
    }

    /** 手续费：0.1%，最低 1.00 元 */
    static BigDecimal fee(BigDecimal amount) {
        return amount.multiply(new BigDecimal("0.001")).setScale(2, RoundingMode.HALF_UP).max(new BigDecimal("1.00"));
    }

    static BigDecimal dayLeft(User u) {
        BigDecimal today = u.trades.stream()
                .filter(t -> t.opType().equals("out") && t.time().toLocalDate().equals(LocalDate.now()))
                .map(Trade::money).reduce(ZERO, BigDecimal::add);
        return DAY_LIMIT.subtract(today).max(ZERO);
    }

    // ---- 账单 ----
    static String tradeHistory(User u, Map<String, String> f) {
        List<Trade> all = new ArrayList<>(u.trades);
        Collections.reverse(all);
        return ok("details", page(all, f).stream().map(t -> obj("opType", t.opType(), "opTime", TIME.format(t.time()),
                "orderNo", t.orderNo(), "moneyYuan", fmt(t.money()), "transferType", t.transferType(),
                "charge", fmt(t.charge()), "tradeName", t.tradeName(), "remark", t.remark(), "bankName", t.bankName(),
                "bankCardNo", t.bankCardNo(), "payTypeDesc", t.payTypeDesc(), "status", t.status(),
                "dateMonth", MONTH.format(t.time()), "name", t.name())).toList(), "pageCount", pageCount(all));
    }

    // ---- 省市支行 ----
    static String branchList(User u, Map<String, String> f) {
        String cityCode = f.getOrDefault("cityCode", "");
        Area city = cities(f.get("provinceCode")).stream().filter(c -> c.areacode().equals(cityCode)).findFirst()
                .orElseThrow(() -> new Fail(E_AREA, "城市不存在"));
        Bank bank = BANKS.stream().filter(b -> b.bankNo().equals(f.get("bankCode"))).findFirst()
                .orElseThrow(() -> new Fail(E_AREA, "银行不存在"));
        String town = city.areaname().replaceAll("市$", "");
        return ok("bankArea", Arrays.stream(BRANCH_KINDS).map(k -> obj("bankname", bank.bankName() + town + k)).toList());
    }

    static List<Area> cities(String provinceCode) {
        return PROVINCES.entrySet().stream().filter(e -> e.getKey().areacode().equals(provinceCode)).findFirst()
                .orElseThrow(() -> new Fail(E_AREA, "省份不存在")).getValue();
    }

    static Raw area(Area a) { return obj("areacode", a.areacode(), "areaname", a.areaname()); }

    // ---- 红包 ----
    static String redDetail(User u, Map<String, String> f) {
        Packet p = packet(f.get("envelopeId"));
        int receTotal = p.receives().size(), hasLeft = receTotal < p.total() ? 1 : 0;
        BigDecimal best = p.receives().stream().map(Receive::money).max(BigDecimal::compareTo).orElse(ZERO);
        String grab = p.receives().stream().filter(r -> r.custUid().equals(u.custUid)).map(r -> fmt(r.money()))
                .findFirst().orElse(""); // 请求者自己抢到的金额
        String grabTimes = hasLeft == 1 ? "" : duration(Duration.between(p.created(), p.receives().get(receTotal - 1).time()));
        return ok("hasLeft", hasLeft, "type", p.type(), "envelopeStatus", hasLeft == 0 ? 1 : expired(p) ? 2 : 0,
                "isGroup", p.isGroup(), "isSelf", p.custUid().equals(u.custUid) ? 1 : 0, "total", p.total(),
                "receTotal", receTotal, "pageCount", pageCount(p.receives()), "custUid", p.custUid(),
                "username", p.username(), "avatar", "", "content", p.content(), "grabMoney", grab,
                "totalMoney", fmt(p.totalMoney()), "recTotalMoney", fmt(received(p)), "grabTimes", grabTimes,
                "receiveHistory", page(p.receives(), f).stream().map(r -> obj("nickname", r.nickname(),
                        "activateTime", TIME.format(r.time()), "moneyYuan", fmt(r.money()),
                        "isBLuck", p.type() == 1 && r.money().compareTo(best) == 0 ? 1 : 0)).toList());
    }

    static String redEnvelope(User u, Map<String, String> f) {
        Packet p = packet(f.get("envelopeId"));
        BigDecimal refund = expired(p) ? p.totalMoney().subtract(received(p)) : ZERO;
        boolean refunded = refund.signum() > 0;
        return ok("envelopeId", p.envelopeId(), "tradeName", "红包退款", "moneyYuan", fmt(refund),
                "opTime", refunded ? TIME.format(p.created().plusDays(1)) : "", "orderNo", "RF" + p.envelopeId(),
                "status", refunded ? "已退款" : "无退款", "remark", refunded
                        ? "红包超过24小时未被领完，剩余" + fmt(refund) + "元已退回零钱" : "红包已领完或未过期，没有退款");
    }

    static Packet packet(String id) {
        Packet p = PACKETS.get(id == null ? "" : id);
        check(p != null, E_RP, "红包不存在");
        return p;
    }

    static boolean expired(Packet p) { return p.created().plusDays(1).isBefore(LocalDateTime.now()); }
    static BigDecimal received(Packet p) { return p.receives().stream().map(Receive::money).reduce(ZERO, BigDecimal::add); }

    static String duration(Duration d) { return d.toMinutes() > 0 ? d.toMinutes() + "分钟" : d.getSeconds() + "秒"; }

    // ---- 共用 ----
    static String sendCode(String kind, User u, String mobileNo, Map<String, String> data) {
        String token = UUID.randomUUID().toString().replace("-", ""), code = String.format("%06d", RANDOM.nextInt(1_000_000));
        pending.put(token, new Sms(kind, u.custUid, code, data));
        System.out.println("[sms] " + mobileNo + " code " + code);
        return token;
    }

    static Sms verifySms(String kind, User u, String token, String code) {
        Sms s = pending.get(token == null ? "" : token);
        check(s != null && s.kind().equals(kind) && s.custUid().equals(u.custUid), E_TOKEN, "验证码已失效，请重新获取");
        check(s.code().equals(code), E_CODE, "验证码错误");
        pending.remove(token);
        return s;
    }

    /** 发一个一次性的 valiToken（sc/setTranPwd.shtml 要用） */
    static String valiToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        valiTokens.put(token, u.custUid);
        return ok("valiToken", token);
    }

    static void setIdentity(User u, Map<String, String> f) {
        String name = required(f, "realName"), id = required(f, "identityNo");
        u.realName = name;
        u.identityNo = id;
    }

    /** 密码是客户端 DES+Base64 后的文本，原样比较，不解密 */
    static void checkPwd(User u, String pwd) {
        check(u.tranPwd != null, E_NO_PWD, "尚未设置支付密码");
        check(u.tranPwd.equals(pwd), E_PWD, "支付密码错误，请重试");
    }

    static void checkIdentity(User u, Map<String, String> f) {
        check(u.realName != null && u.identityNo != null, E_AUTH, "尚未实名认证");
        check(u.realName.equals(f.get("realName")) && u.identityNo.equalsIgnoreCase(f.getOrDefault("identityNo", "")),
                E_AUTH, "姓名或身份证号与实名信息不符");
    }

    static Card card(User u, String bankCardNo) {
        return u.cards.stream().filter(c -> c.bankCardNo.equals(bankCardNo)).findFirst()
                .orElseThrow(() -> new Fail(E_CARD, "银行卡未绑定"));
    }

    static Trade trade(User u, String orderNo) {
        return u.trades.stream().filter(t -> t.orderNo().equals(orderNo)).findFirst()
                .orElseThrow(() -> new Fail(E_ORDER, "订单不存在"));
    }

    static Bank bankFor(String cardNo) {
        return BANKS.stream().filter(b -> b.prefix() == null || cardNo.startsWith(b.prefix())).findFirst().get();
    }

    static List<Raw> cards(User u) {
        return u.cards.stream().map(c -> obj("bankName", c.bankName, "bankCardNoDesc", desc(c.bankCardNo), "logo_url", "",
                "bankCardNo", c.bankCardNo, "bankNo", c.bankNo, "payOrderlimit", fmt(PAY_LIMIT),
                "isTransferSuc", c.isTransferSuc, "provinceName", c.provinceName, "provinceCode", c.provinceCode,
                "cityName", c.cityName, "cityCode", c.cityCode)).toList();
    }

    static <T> List<T> page(List<T> all, Map<String, String> f) {
        String p = f.getOrDefault("page", "1");
        int page = p.matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(p)) : 1, from = Math.min((page - 1) * 10, all.size());
        return all.subList(from, Math.min(from + 10, all.size()));
    }

    static int pageCount(List<?> all) { return (all.size() + 9) / 10; }
    static int hasPwd(User u) { return u.tranPwd == null ? 0 : 1; }
    static int newUser(User u) { return u.trades.isEmpty() ? 1 : 0; }
    static String desc(String cardNo) { return "尾号" + cardNo.substring(cardNo.length() - 4); }
    static String mask(String cardNo) { return "**** **** **** " + cardNo.substring(cardNo.length() - 4); }
    static String fmt(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }
    static LocalDateTime now() { return LocalDateTime.now().withNano(0); }
    static String orderNo() { return "W" + ORDER_TIME.format(now()) + String.format("%04d", seq++); }

    static BigDecimal money(String s) {
        check(s != null && s.trim().matches("\\d{1,12}(\\.\\d*)?"), E_PARAM, "金额格式不正确");
        BigDecimal v = new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
        check(v.signum() > 0, E_PARAM, "金额必须大于0");
        return v;
    }

    /** 表单字段，须符合 regex，否则答 E_PARAM */
    static String field(Map<String, String> f, String key, String regex, String respmsg) {
        String v = f.getOrDefault(key, "");
        check(v.matches(regex), E_PARAM, respmsg);
        return v;
    }
    static String required(Map<String, String> f, String key) { return field(f, key, "(?s).+", "缺少参数" + key); }
    static String cardNo(Map<String, String> f) { return field(f, "bankCardNo", "\\d{12,19}", "银行卡号格式不正确"); }
    static String mobile(Map<String, String> f) { return field(f, "mobileNo", "1\\d{10}", "手机号格式不正确"); }

    static class Fail extends RuntimeException {
        final String respstat;
        Fail(String respstat, String respmsg) { super(respmsg); this.respstat = respstat; }
    }

    static void check(boolean ok, String respstat, String respmsg) { if (!ok) throw new Fail(respstat, respmsg); }

    // ---- 手写 JSON ----
    record Raw(String json) {}

    static Raw obj(Object... kv) {
        StringJoiner j = new StringJoiner(",", "{", "}");
        for (int i = 0; i < kv.length; i += 2) j.add(str(kv[i].toString()) + ":" + val(kv[i + 1]));
        return new Raw(j.toString());
    }

    static String val(Object v) {
        if (v == null) return "null";
        if (v instanceof Raw r) return r.json();
        if (v instanceof Number || v instanceof Boolean) return v.toString();
        if (v instanceof Collection<?> c) return c.stream().map(WalletServer::val).collect(Collectors.joining(",", "[", "]"));
        return str(v.toString());
    }

    static String str(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }

    static String ok(Object... kv) {
        Object[] all = new Object[kv.length + 4];
        all[0] = "respstat"; all[1] = "0000"; all[2] = "respmsg"; all[3] = "成功";
        System.arraycopy(kv, 0, all, 4, kv.length);
        return obj(all).json();
    }

    static String err(String respstat, String respmsg) { return obj("respstat", respstat, "respmsg", respmsg).json(); }

    // ---- HTTP ----
    static final String AGREEMENT = """
            <!DOCTYPE html>
            <html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1">
            <title>钱包服务协议</title></head>
            <body><h3>钱包服务协议</h3>
            <p>本页由本地模拟服务器提供，仅用于在本机试用钱包功能，不是正式协议。</p>
            <p>1. 零钱余额、银行卡和交易记录只保存在模拟服务器内存中，重启后清空。</p>
            <p>2. 短信验证码不会真正发送，而是打印在模拟服务器的控制台上。</p>
            </body></html>
            """;

    static Map<String, String> parseForm(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8),
                    URLDecoder.decode(i < 0 ? "" : pair.substring(i + 1), UTF_8));
        }
        return m;
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", ""), type = "application/json;charset=UTF-8", body;
        int status = 200;
        Route route = ROUTES.get(path);
        if ("GET".equals(ex.getRequestMethod()) && path.equals("static/protocol/agreement.html")) {
            type = "text/html;charset=UTF-8";
            body = AGREEMENT;
        } else if (route == null || !"POST".equals(ex.getRequestMethod())) {
            status = 404;
            body = err(E_PATH, "接口不存在：" + ex.getRequestMethod() + " /" + path);
        } else {
            try {
                Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8));
                String uid = required(form, "custUid");
                body = route.answer(users.computeIfAbsent(uid, User::new), form);
            } catch (Fail e) {
                body = err(e.respstat, e.getMessage());
            } catch (IllegalArgumentException e) { // 表单里有坏的 %xx
                body = err(E_PARAM, "请求格式不正确");
            }
        }
        byte[] bytes = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", WalletServer::handle);
        server.start(); // 默认单线程处理请求，内存状态无需加锁
        System.out.println("WalletServer (stand-in, in memory) on http://127.0.0.1:" + port + "/");
    }
}
