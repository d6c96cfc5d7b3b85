package com.lannorio.sdk.base.entity;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Dialling codes held as public static fields named by the two-letter country code. getAll and
 * getCode find them by reflection, so renaming a field changes the key it is looked up by.
 */
public class CountryUtils {
	/**
	 * Several codes are shared: RU and KZ are both "+7", CA and US "+1", GB and JE "+44". Looking
	 * up a country from its code alone is ambiguous.
	 */
	public static String RU = "+7"; // 俄罗斯

	public static String GE = "+995"; // 格鲁吉亚

	public static String AD = "+376"; // 安道尔（安道尔是Andorrala Vella市
	public static String AE = "+971"; // 阿拉伯联合酋长国
	public static String AF = "+93"; // 阿富汗
	public static String AG = "+1268"; // 安提瓜和巴布达
	public static String AI = "+1264"; // 安圭拉
	public static String AL = "+355"; // 阿尔巴尼亚
	public static String AM = "+374"; // 亚美尼亚
	public static String AN = "+599"; // 荷属安的列斯
	public static String AO = "+244"; // 安哥拉
	public static String AR = "+54"; // 阿根廷
	public static String AT = "+43"; // 奥地利
	public static String AU = "+61"; // 澳大利亚
	public static String AW = "+297"; // 阿鲁巴
	public static String AZ = "+994"; // 阿塞拜疆
	public static String BA = "+387"; // 波斯尼亚和黑塞哥维那
	public static String BB = "+1246"; // 巴巴多斯
	public static String BD = "+880"; // 孟加拉
	public static String BE = "+32"; // 比利时
	public static String BF = "+226"; // 布基纳法索
	public static String BG = "+359"; // 保加利亚
	public static String BH = "+973"; // 巴林
	public static String BI = "+257"; // 布隆迪
	public static String BJ = "+229"; // 贝宁
	public static String BM = "+1441"; // 百慕大
	public static String BN = "+673"; // 文莱
	public static String BO = "+591"; // 玻利维亚
	public static String BR = "+55"; // 巴西
	public static String BS = "+1242"; // 巴哈马
	public static String BT = "+975"; // 不丹
	public static String BW = "+267"; // 博茨瓦纳
	public static String BY = "+375"; // 白俄罗斯
	public static String BZ = "+501"; // 伯利兹

	/**
	 * Codes in the "+1" plan keep their area digits (AG is "+1268"), so a number starting "+1" can
	 * belong to more than one entry here.
	 */
	public static String CA = "+1"; // 加拿大
	public static String CD = "+243"; // 刚果（扎伊尔）

	public static String CF = "+236"; // 中非共和国
	public static String CG = "+242"; // 刚果（布拉柴维尔）
	public static String CH = "+41"; // 瑞士
	public static String CI = "+225"; // 象牙海岸
	public static String CK = "+682"; // 库克岛
	public static String CL = "+56"; // 智利
	public static String CM = "+237"; // 喀麦隆
	public static String CN = "+86"; // 中国

	public static String CO = "+57"; // 哥伦比亚
	public static String CR = "+506"; // 哥斯达黎加
	public static String CU = "+53"; // 古巴
	public static String CV = "+238"; // 佛得角群岛
	public static String CY = "+357"; // 塞浦路斯

	public static String CZ = "+420"; // 捷克共和国

	public static String DE = "+49"; // 德国
	public static String DJ = "+253"; // 吉布提
	public static String DK = "+45"; // 丹麦
	public static String DM = "+1767"; // 多米尼加
	public static String DO = "+1809"; // 多米尼加共和国
	public static String DZ = "+213"; // 阿尔及利亚

	public static String EC = "+593"; // 厄瓜多尔
	public static String EE = "+372"; // 爱沙尼亚
	public static String EG = "+20"; // 埃及
	public static String ER = "+291"; // 厄立特里亚
	public static String ES = "+34"; // 西班牙
	public static String ET = "+251"; // 埃塞俄比亚

	public static String FI = "+358"; // 芬兰
	public static String FJ = "+679"; // 斐济
	public static String FO = "+298"; // 法罗群岛
	public static String FR = "+33"; // 法国

	public static String GA = "+241"; // 加蓬
	public static String GB = "+44"; // 英国
	public static String GD = "+1473"; // 格林纳达
	public static String GF = "+594"; // 法属圭亚那
	public static String GH = "+233"; // 加纳
	public static String GI = "+350"; // 直布罗陀
	public static String GL = "+299"; // 格陵兰省
	public static String GM = "+220"; // 冈比亚
	public static String GN = "+224"; // 几内亚
	public static String GP = "+590"; // 瓜德罗普岛
	public static String GQ = "+240"; // 赤道几内亚
	public static String GR = "+30"; // 希腊
	public static String GT = "+502"; // 瓜地马拉
	public static String GU = "+1671"; // 关岛
	public static String GW = "+245"; // 几内亚比绍
	public static String GY = "+592"; // 圭亚那

	public static String HK = "+852"; // 中国香港
	public static String HN = "+504"; // 洪都拉斯
	public static String HR = "+385"; // 克罗地亚
	public static String HT = "+509"; // 海地
	public static String HU = "+36"; // 匈牙利

	public static String ID = "+62"; // 印度尼西亚
	public static String IE = "+353"; // 爱尔兰
	public static String IL = "+972"; // 以色列
	public static String IN = "+91"; // 印度
	public static String IQ = "+964"; // 伊拉克
	public static String IR = "+98"; // 伊朗
	public static String IS = "+354"; // 冰岛
	public static String IT = "+39"; // 意大利

	public static String JE = "+44"; // 泽西岛
	public static String JM = "+1876"; // 牙买加
	public static String JO = "+962"; // 约旦
	public static String JP = "+81"; // 日本

	public static String KE = "+254"; // 肯尼亚
	public static String KG = "+996"; // 吉尔吉斯斯坦
	public static String KH = "+855"; // 柬埔寨
	public static String KM = "+269"; // 科摩罗群岛
	public static String KN = "+1869"; // 圣基茨和尼维斯
	public static String KP = "+850"; // 朝鲜
	public static String KR = "+82"; // 韩国

	public static String KW = "+965"; // 科威特
	public static String KY = "+1345"; // 开曼群岛
	public static String KZ = "+7"; // 哈萨克斯坦

	public static String LA = "+856"; // 老挝
	public static String LB = "+961"; // 黎巴嫩
	public static String LC = "+1758"; // 圣卢西亚
	public static String LI = "+423"; // 列支敦士登
	public static String LK = "+94"; // 斯里兰卡
	public static String LR = "+231"; // 利比里亚
	public static String LS = "+266"; // 莱索托
	public static String LT = "+370"; // 立陶宛
	public static String LU = "+352"; // 卢森堡
	public static String LV = "+371"; // 拉脱维亚
	public static String LY = "+218"; // 利比亚

	public static String MA = "+212"; // 摩洛哥
	public static String MC = "+377"; // 摩纳哥
	public static String MD = "+373"; // 摩尔多瓦/摩尔达维亚
	public static String ME = "+382"; // 黑山
	public static String MG = "+261"; // 马达加斯加
	public static String MK = "+389"; // 马其顿
	public static String ML = "+223"; // 马里
	public static String MN = "+976"; // 蒙古
	public static String MO = "+853"; // 中国澳门
	public static String MQ = "+596"; // 马提尼克岛
	public static String MR = "+222"; // 毛里塔尼亚
	public static String MS = "+1664"; // 蒙特塞拉特岛
	public static String MT = "+356"; // 马耳他
	public static String MU = "+230"; // 毛里求斯
	public static String MV = "+960"; // 马尔代夫
	public static String MW = "+265"; // 马拉维
	public static String MX = "+52"; // 墨西哥
	public static String MY = "+60"; // 马来西亚
	public static String MZ = "+258"; // 莫桑比克

	public static String NA = "+264"; // 纳米比亚
	public static String NC = "+687"; // 新喀里多尼亚
	public static String NE = "+227"; // 尼日尔
	public static String NG = "+234"; // 尼日利亚
	public static String NI = "+505"; // 尼加拉瓜
	public static String NL = "+31"; // 荷兰
	public static String NO = "+47"; // 挪威
	public static String NP = "+977"; // 尼泊尔
	public static String NZ = "+64"; // 新西兰

	public static String OM = "+968"; // 阿曼

	public static String PA = "+507"; // 巴拿马
	public static String PE = "+51"; // 秘鲁
	public static String PF = "+689"; // 法属玻利尼西亚
	public static String PG = "+675"; // 巴布亚新几内亚岛
	public static String PH = "+63"; // 菲律宾
	public static String PK = "+92"; // 巴基斯坦
	public static String PL = "+48"; // 波兰
	public static String PM = "+508"; // 圣皮埃尔岛和密克隆群岛
	public static String PR = "+1787"; // 波多黎各
	public static String PS = "+970"; // 巴勒斯坦自治领土
	public static String PT = "+351"; // 葡萄牙
	public static String PY = "+595"; // 巴拉圭

	public static String QA = "+974"; // 卡塔尔

	public static String RE = "+262"; // 留尼旺
	public static String RO = "+40"; // 罗马尼亚
	public static String RS = "+381"; // 塞尔维亚
	public static String RW = "+250"; // 卢旺达

	public static String SA = "+966"; // 沙特阿拉伯
	public static String SC = "+248"; // 赛舌尔群岛
	public static String SD = "+249"; // 苏丹
	public static String SE = "+46"; // 瑞典
	public static String SG = "+65"; // 新加坡
	public static String SI = "+386"; // 斯洛文尼亚
	public static String SK = "+421"; // 斯洛伐克
	public static String SL = "+232"; // 塞拉利昂
	public static String SM = "+378"; // 圣马里诺
	public static String SN = "+221"; // 塞内加尔
	public static String SO = "+252"; // 索马里
	public static String SR = "+597"; // 苏里南
	public static String SS = "+211"; // 南苏丹
	public static String ST = "+239"; // 圣托马斯和普林西比
	public static String SV = "+503"; // 萨尔瓦多
	public static String SY = "+963"; // 叙利亚
	public static String SZ = "+268"; // 斯威士兰

	public static String TC = "+1649"; // 特克斯和凯科斯群岛
	public static String TD = "+235"; // 乍得
	public static String TG = "+228"; // 多哥
	public static String TH = "+66"; // 泰国
	public static String TJ = "+992"; // 塔吉克斯坦
	public static String TL = "+670"; // 东帝汶
	public static String TM = "+993"; // 土库曼斯坦
	public static String TN = "+216"; // 突尼斯
	public static String TO = "+676"; // 汤加
	public static String TR = "+90"; // 土耳其
	public static String TT = "+1868"; // 特立尼达和多巴哥
	public static String TW = "+886"; // 台湾
	public static String TZ = "+255"; // 坦桑尼亚

	public static String UA = "+380"; // 乌克兰
	public static String UG = "+256"; // 乌干达
	public static String US = "+1"; // 美国
	public static String UY = "+598"; // 乌拉圭
	public static String UZ = "+998"; // 乌兹别克斯坦

	public static String VC = "+1784"; // 圣文森特和格林纳丁斯群岛
	public static String VE = "+58"; // 委内瑞拉
	public static String VG = "+1284"; // 英属维尔京群岛
	public static String VN = "+84"; // 越南
	public static String VU = "+678"; // 瓦努阿图

	public static String WS = "+685"; // 西萨摩亚/萨摩亚群岛

	public static String YE = "+967"; // 也门（亚丁）

	public static String ZA = "+27"; // 南非
	public static String ZM = "+260"; // 赞比亚
	public static String ZW = "+263"; // 津巴布韦

	//得到所有区号
	public static Map<String, String> getAll(){
		Map<String, String> allCodes = new HashMap<>();
		// Every declared field is read, so any field added to this class that is not a public code
		// becomes a key or makes getCode fail.
		Field[] declaredFields = CountryUtils.class.getDeclaredFields();
		for (Field field : declaredFields) {
			String name = field.getName();
			if (!TextUtils.isEmpty(name)) {
				// The lookup goes back through getCode, which upper-cases the name. A field named
				// in lower case would not be found and would be dropped.
				String code = getCode(field.getName());
				if (!TextUtils.isEmpty(code)) {
					allCodes.put(name,code);
				}
			}
		}
		return allCodes;
	}


	/**
	 * Times 100 calls of getAll and prints each duration and the total in milliseconds.
	 */
	public static void main(String[] args) {
		long all = System.currentTimeMillis();
        for (int n=1;n<=100;n++) {
            long now = System.currentTimeMillis();
            getAll();
            System.out.println("####耗时" + n + "=" + (System.currentTimeMillis() - now));
        }
        System.out.println("####耗时2=" + (System.currentTimeMillis() - all));
	}

	/**
	 * Name lookup is case-insensitive ("cn" and "CN" both give "+86"). Null, empty or unknown
	 * names return "".
	 */
	public static String getCode(String name) {
		if (TextUtils.isEmpty(name)) {
			return "";
		}
		Class<?> aClass = CountryUtils.class;
		try {
			// getField sees only public fields. A field set to null throws NullPointerException
			// here, which is not caught.
			Object obj = aClass.getField(name.toUpperCase(Locale.ROOT)).get(null);
			return obj.toString();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return "";
	}
}
