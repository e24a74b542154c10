/*
 * Runs the loot flow for missions: it spends loot shovels, rolls military gear with a skin, keeps
 * rolled gear in a drop queue inside the save data, and opens the dialogs that let the player
 * equip or salvage each item. A manual or auto looter becomes current when a loot starts, is
 * advanced on every game tick, and is cleared by stopLoot. The spent-loot count in the save data
 * drives both the loot duration and the rolling: up to a threshold, the roll system uses a fixed
 * seed and a per-loot random state from a table. Shovel spending goes through a save-data
 * transaction that raises the count and fires the shovel-used event, and that event is what lets
 * the fixed seed be dropped.
 */
package com.dralevia.zombieoutpost.logic.loot;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.data.rarity.MilitaryRarity;
import com.dralevia.zombieoutpost.events.MissionItemLootFinishedEvent;
import com.dralevia.zombieoutpost.events.MissionItemLootStartedEvent;
import com.dralevia.zombieoutpost.events.missions.InGameLootEvent;
import com.dralevia.zombieoutpost.events.missions.loot.AddedToLootQueueEvent;
import com.dralevia.zombieoutpost.events.missions.loot.LootShovelUsedEvent;
import com.dralevia.zombieoutpost.events.missions.loot.RemovedFromLootQueueEvent;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.logic.OfferSystem;
import com.dralevia.zombieoutpost.logic.itemdrop.MilitaryGearRollSystem;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.boost.LFFLootingSpeedManager;
import com.dralevia.zombieoutpost.logic.missions.AutoLootData;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.missions.managers.MilitaryGearManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.shovels.LootPendingNotification;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LootQueueDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionLootDropDialog;
import com.dralevia.zombieoutpost.ui.screens.AutolootedSkinsDropScreen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LootingSystem implements EventListener {

    /**
     * Logs the warning when a shovel spend is refused because another one is still pending.
     */
    private static final Logger log = LoggerFactory.getLogger(LootingSystem.class);

    /**
     * Neutral cheat multiplier. Dividing by 1 leaves the loot duration unchanged, and the setter
     * falls back to this value for unusable input.
     */
    private static final float DEFAULT_CHEAT_LOOT_SPEED_MULTIPLIER = 1.0f;

    /**
     * Seed given to the roll system in onGameStart while the player has spent fewer loots than the
     * threshold below. onLoot removes it once the threshold is reached.
     */
    private static final String FIXED_SEED = "8======>";
    /**
     * Spent-loot threshold shared by onGameStart, onLoot and rollGear. Below it the fixed seed is
     * active. For counts from 1 up to this value, rollGear also loads SEEDS[count - 1] before each
     * roll, so a count of 300 reads SEEDS[299].
     */
    private static final int FIXED_SEED_BEFORE_LOOTS_AMOUNT = 300;

    // Random states applied before each of the first loots, indexed by loots used minus one.
    private static final long [][] SEEDS = new long[][]{
            new long[]{7215694814242992409L, 8391219978631399661L},
            new long[]{-6999561013065824915L, -2518403095226139563L},
            new long[]{-550856331948193514L, -1061457611945021864L},
            new long[]{-3415099536467130373L, 2850073355833009679L},
            new long[]{-5155394999367248863L, 8443043936493271612L},
            new long[]{5237910112304901941L, -6089090355586716962L},
            new long[]{3193149173829908082L, 9192262042734967489L},
            new long[]{6276773110986816501L, -8126668867238610424L},
            new long[]{1063226238861165043L, -4867617858568662401L},
            new long[]{-1697714007513634496L, 653522984222818999L},
            new long[]{5761826548973935430L, 8097638327868151522L},
            new long[]{-2702914597924007502L, -4285891047816736700L},
            new long[]{8687419708420552225L, -594575162860221526L},
            new long[]{7576102932094435905L, -6079464651683691025L},
            new long[]{-2212397921287990522L, 8647923947719273256L},
            new long[]{7283792915219089129L, 8412228295765104648L},
            new long[]{-7671461949355739331L, -9171389887217354578L},
            new long[]{-1466754515463460788L, 5512398652256315461L},
            new long[]{2350036355458052454L, 7390721344213040947L},
            new long[]{-8620742823578341714L, 2920300576415970406L},
            new long[]{-3079937545181348697L, 4452836856459479324L},
            new long[]{7929215010760511698L, -8794708742408777179L},
            new long[]{2268270022741003562L, 8137837923698464769L},
            new long[]{6846326244761306410L, -5964492680747521015L},
            new long[]{249812336820172058L, -7790853886052633375L},
            new long[]{4225371831628096755L, -1824349682994178831L},
            new long[]{-5329167298166978133L, -4762948483797630871L},
            new long[]{3189847151187668835L, -3617364849463958487L},
            new long[]{7392113612489387817L, 1984783154955160470L},
            new long[]{5156299120435058772L, 2509373325631681585L},
            new long[]{5298529465254118515L, 5808275664784583678L},
            new long[]{413390321866245704L, -7319942894144651815L},
            new long[]{267940492558404522L, 4997773358477547800L},
            new long[]{-8392304279005339221L, -1788305494796365644L},
            new long[]{-8655161015137374162L, 6392346255175676605L},
            new long[]{-4910656332444360905L, -9079847023102620643L},
            new long[]{7809314263667499557L, -1294264485735093021L},
            new long[]{222065467718463644L, -7348963847769618432L},
            new long[]{-258997322801240147L, 7956960201536883125L},
            new long[]{-5735632433147162545L, -1618576225006758672L},
            new long[]{3704059146060164518L, -2125227218909703680L},
            new long[]{-771886132417701085L, -1181529475976990488L},
            new long[]{-3224305098011720529L, 2557720537255465267L},
            new long[]{-7440275242668750473L, -4913390127284188650L},
            new long[]{-2259083217634543560L, 8262962077569620757L},
            new long[]{-4576625675949545110L, 5625020143782903392L},
            new long[]{-205486807965632135L, 2464736677005963587L},
            new long[]{-3217041776080291524L, 4502385148904568421L},
            new long[]{-4202057975018042693L, 2745006895159439650L},
            new long[]{2564534935194628083L, -5168438198546010003L},
            new long[]{-9075546895589818533L, 297266341183252921L},
            new long[]{-5782449071122870980L, -5159891920919997074L},
            new long[]{4354982529696366450L, 5565557534521872533L},
            new long[]{8453636082833027795L, 5938134188968299292L},
            new long[]{-6108171076928379299L, -4222097626298210130L},
            new long[]{-1820370281478735412L, -128201363336893914L},
            new long[]{-6821088033620335536L, -3137812218303957486L},
            new long[]{-2496197074804391859L, 1131870721049530279L},
            new long[]{-5224621999868652822L, -6499671758869576733L},
            new long[]{4209089510103958245L, -8425630287221935138L},
            new long[]{2573422181522022197L, -1160067629137295L},
            new long[]{-4785090348353613362L, -6436337316163178448L},
            new long[]{1453995799503379365L, -3023855377967221867L},
            new long[]{-7176769601676499241L, 1580908982588943044L},
            new long[]{-3478990071156598634L, -2601553706760613871L},
            new long[]{5780478158864244806L, 8601170560792305828L},
            new long[]{-8044806581717220054L, -1908913273040254401L},
            new long[]{1105866325451617047L, -1107288016729337311L},
            new long[]{730904311428747277L, 8299330858393771245L},
            new long[]{-6166316029704862635L, -7476834842139744689L},
            new long[]{-8740968588093886694L, -2140651302556618642L},
            new long[]{1107443836778548935L, -7326630018187586489L},
            new long[]{-9060767168372043827L, 2851433286109437819L},
            new long[]{-2750333805390913669L, -3730084339376186572L},
            new long[]{-1006497733489541520L, -701901619302354655L},
            new long[]{256303117301515106L, -1341128000050658073L},
            new long[]{-232414329180316927L, -8306754759798362748L},
            new long[]{3462500689191958797L, -3342504181128227089L},
            new long[]{6529457670815024815L, 2241077838688583118L},
            new long[]{-1735526598316835560L, 6619530636146723172L},
            new long[]{7774287925843819088L, 265462003893110536L},
            new long[]{-209488132622860864L, -2706387275282869861L},
            new long[]{3925174749276608087L, -8180562274580164398L},
            new long[]{-7465282830782119199L, -8930073661956929692L},
            new long[]{5386266556216185103L, -9195430761565189999L},
            new long[]{-234527160722317833L, -6922267160184717683L},
            new long[]{-5910148628734461321L, -5399318850372092889L},
            new long[]{6717017924276018796L, 3692086242202569071L},
            new long[]{-7477815569094180091L, -3659814494238615093L},
            new long[]{-6626432455673687707L, 4575162812772813289L},
            new long[]{1454956256745528484L, -5819816131555171285L},
            new long[]{-5675455461915289077L, -1972260706053537118L},
            new long[]{-7175185994523802132L, -1166721928166824132L},
            new long[]{-5921139213840268330L, -5824196919029442994L},
            new long[]{8752863728619571042L, 5811200290238445254L},
            new long[]{-1690860743783756549L, -3928410582297220063L},
            new long[]{6695440653367802148L, 2008416302528542217L},
            new long[]{-2846333582880039378L, 1616698759843919335L},
            new long[]{603512073736966882L, 1801169912558868989L},
            new long[]{8167988787549918867L, -2631179581993261380L},
            new long[]{7526378419988712596L, 3641898243390383040L},
            new long[]{1733329663554013133L, -5987792035874195952L},
            new long[]{5657997053947921636L, -109060821665922918L},
            new long[]{7131100934805472350L, 1983852045684975990L},
            new long[]{-5812116150712782472L, -2528733471269253554L},
            new long[]{3278541910819904081L, -2074327306578592032L},
            new long[]{2283778862385868235L, 4814403711324810867L},
            new long[]{-5367193174216427593L, -8141420422782239988L},
            new long[]{-6875086886808386957L, 7362136834786022219L},
            new long[]{-5309783778256466080L, -5101617737486268149L},
            new long[]{-2986607612389560078L, -8446050693397293513L},
            new long[]{-1155087841279887154L, 812818866209611890L},
            new long[]{5161504181373474170L, 3624126483196135986L},
            new long[]{1585918573752236166L, -4320143720775184422L},
            new long[]{4844970550867101839L, 1131069462868761393L},
            new long[]{-148772999461792278L, 9022821693541142721L},
            new long[]{677200958177291847L, 6636427723249950475L},
            new long[]{-8065115402451729003L, -6274934856206090373L},
            new long[]{1006738439967769012L, -6513844609132398958L},
            new long[]{7980962235352222079L, 2160262395398730232L},
            new long[]{-3328757715338226390L, -9050752778191662179L},
            new long[]{-9154843375822685155L, -1998030064776035284L},
            new long[]{5718567936941835775L, 8269980678630761076L},
            new long[]{-4202884546154870780L, 2244461394178327980L},
            new long[]{-6374714577832000332L, 2812250755933062974L},
            new long[]{8673574720029294289L, 7979840764005537214L},
            new long[]{-7938139616642991664L, -7409297447056502449L},
            new long[]{9132587923413834734L, 8835853108277027807L},
            new long[]{-2146675947239726122L, 8840792336284414914L},
            new long[]{4573860798551308888L, -8764227391243091379L},
            new long[]{5809932885316763469L, 8219605947483286943L},
            new long[]{7072251396717110913L, -4252126490445835248L},
            new long[]{-5377645672666325068L, -2884810951683495883L},
            new long[]{3361101619129084167L, 3728154678267837076L},
            new long[]{939939957127443753L, -3677320639671680169L},
            new long[]{5413130256622256179L, -4549580189351231194L},
            new long[]{-2758217236386365855L, 4661837827466389943L},
            new long[]{3826717953602331313L, -3627666501860699384L},
            new long[]{-48122667015274537L, 6139349130342844654L},
            new long[]{5041759611155940606L, -2900766164462297201L},
            new long[]{-3263313346695452463L, -5440294431856998509L},
            new long[]{8236575416591381224L, -6942666323258842815L},
            new long[]{-5824834605456304702L, 7199053536265520599L},
            new long[]{-4820907156562067921L, -3077568910741406428L},
            new long[]{5129276372555396367L, -2877169548078414403L},
            new long[]{5079445854864556352L, -2621770102973075463L},
            new long[]{3220829255275360407L, 6464080766463737109L},
            new long[]{-252400183546379209L, -2328464536170271322L},
            new long[]{-1348310680792021035L, -8784281546644736138L},
            new long[]{7355736362359855074L, -6323922368209306652L},
            new long[]{3225198980984036862L, -5521132000837445248L},
            new long[]{8253505933434446155L, -8039852290857805934L},
            new long[]{-3413686137880326577L, -2943009676350304683L},
            new long[]{7291468433501643143L, 5346674557077672175L},
            new long[]{-5806408713949652498L, 4923069779476129161L},
            new long[]{2892002160677578140L, -5284069385399505913L},
            new long[]{-8577335029076360040L, 2383271088766463727L},
            new long[]{804312978568051390L, -5396549501820329911L},
            new long[]{738699305173606895L, 1839660317715241774L},
            new long[]{7869931259140244202L, -1319641492380626108L},
            new long[]{8771227723755245652L, -546782431333853005L},
            new long[]{8054828916486253989L, -1848564797789601650L},
            new long[]{-3071219728234779433L, -4097376626686213677L},
            new long[]{-3979569229249031598L, -2882602369125718735L},
            new long[]{7478582606346313554L, -8451640239433289432L},
            new long[]{-1710226014142814942L, 4941305696189358171L},
            new long[]{4683960914650349729L, -2360958892948049885L},
            new long[]{590149279488224451L, 1320342208016337051L},
            new long[]{-1610548070044551116L, -7059232503082989251L},
            new long[]{9058145877091200027L, 4235888662454416772L},
            new long[]{7202875385804274031L, 4430917121054869213L},
            new long[]{-4930378368941161429L, 8332258283664361665L},
            new long[]{686368217924347954L, 8793550261893452687L},
            new long[]{-118484392416875398L, -5290186755400487358L},
            new long[]{7957278750625343591L, 6135485147675384858L},
            new long[]{-4411774947479947392L, 7903077183380194545L},
            new long[]{7995870338998216772L, 5119673569499823009L},
            new long[]{-8479837537627256886L, -6758587191915462763L},
            new long[]{6254965353972876201L, -7688734537400688106L},
            new long[]{-1972924344015000207L, 7949395061220407254L},
            new long[]{-5422953241439390514L, 1335932325901435880L},
            new long[]{6854031694778620300L, 6956251627224831937L},
            new long[]{-8578325143951274517L, 2834720119100333039L},
            new long[]{-55519861304237138L, -5063628492879499871L},
            new long[]{3695666109019207028L, -6264962794950758218L},
            new long[]{-7114831192239287533L, -2204772660076800511L},
            new long[]{-200778725710183491L, 905055216184803226L},
            new long[]{-9136287589721806544L, -2286042234597000438L},
            new long[]{-5869883574629176338L, 7135978992468314416L},
            new long[]{5232933015332011509L, -473446272217274052L},
            new long[]{5486835638431042690L, -5346803934148123102L},
            new long[]{-2944407991751401167L, -1381885368881072005L},
            new long[]{4390831605062213598L, 5942198415435239140L},
            new long[]{8316970320265273164L, -2525468437585503404L},
            new long[]{7129436980032554910L, 8094487185673658182L},
            new long[]{8852510593083833346L, 4422181145746873997L},
            new long[]{8087305686651398410L, -3704935607134971956L},
            new long[]{7861007248636227941L, -2837571825052694243L},
            new long[]{-4681115632498440044L, 2987402823419912750L},
            new long[]{3498006981858859021L, 5798774490465201029L},
            new long[]{-4860274761713861582L, 256437280457558301L},
            new long[]{-8246615163943291187L, -6372197319099031446L},
            new long[]{141407174224315590L, -6561799212241055809L},
            new long[]{4896781822249266646L, 3206940113537379251L},
            new long[]{5475739529923658365L, -2492054988575443671L},
            new long[]{-1303976079029895270L, -2391052937597364063L},
            new long[]{2170868047267759264L, -8534687323574381463L},
            new long[]{-9127446274060816435L, -5210672580834949291L},
            new long[]{-6443779209701628743L, -5418142783199810199L},
            new long[]{-5929280361413112044L, 938084112653052021L},
            new long[]{5853971687938386982L, -4222866976594565130L},
            new long[]{-9015927667493235483L, 3364869097334832875L},
            new long[]{2502721408799196669L, 8775749283811800146L},
            new long[]{7097773352279772898L, 3207946675267376814L},
            new long[]{736872349703068460L, 8829529817663017947L},
            new long[]{-3840122034055914588L, -8499636718007715761L},
            new long[]{411384119461889556L, 5517132427137094319L},
            new long[]{1758909001783833195L, -1372470492354297346L},
            new long[]{-6676356706554400754L, 1179433376229335018L},
            new long[]{4752081471939974787L, -1017112194816600465L},
            new long[]{5917810399861005427L, 3260990805443111649L},
            new long[]{8193074003961741844L, 3777506128649229518L},
            new long[]{7460744335403967783L, 1983311054370622200L},
            new long[]{-2633405946252647086L, -5004330671617411339L},
            new long[]{4527985452707408356L, 6149623824871310490L},
            new long[]{-7603976517908959421L, -5456654843196454924L},
            new long[]{2306230600923040336L, 6850251867234637154L},
            new long[]{1657427974264358882L, 3343345828669226495L},
            new long[]{-5848570252072302356L, -8746357214761151559L},
            new long[]{-1643905635767533822L, -4377408128626075558L},
            new long[]{-4557676521300607185L, -3000176028769005601L},
            new long[]{-3535348552905221252L, -7907208811532183736L},
            new long[]{333676421479240934L, -1392486065149742617L},
            new long[]{1600627807526622808L, 2153643046279111L},
            new long[]{-347176064684550227L, 1454312696928433334L},
            new long[]{3249493390279336601L, 425626545103390816L},
            new long[]{-6515794354519771404L, -5969458781064569340L},
            new long[]{7362337598370138484L, -1961195037663347298L},
            new long[]{-6705198450438999142L, -5786540320829650728L},
            new long[]{2848089485560698885L, 8838999590055416646L},
            new long[]{-7508792221828861775L, 3907437746744431341L},
            new long[]{2622049592801039993L, 7859282814358099230L},
            new long[]{5285029994339711622L, 5420615667452890420L},
            new long[]{-6429686748619030856L, -6955600594899326262L},
            new long[]{-3402819485778243107L, -3788198668753653804L},
            new long[]{-2226158982277727260L, 5754724599948214484L},
            new long[]{-6570407893015690224L, -6427243793747208740L},
            new long[]{-3195652516229800792L, -3895540318463271839L},
            new long[]{-7221181125356459623L, 3017801186341918756L},
            new long[]{6440706150504405764L, -401384782141452109L},
            new long[]{-94449829480365411L, -4367534329291987000L},
            new long[]{-3889820389930339147L, 2487975895338990462L},
            new long[]{6369986027290966817L, 4619125008176287245L},
            new long[]{-6745473283943640484L, 4124990285983764192L},
            new long[]{-2136827075775987134L, 2186205949889940771L},
            new long[]{-1210586129105063992L, 5863236633563840326L},
            new long[]{3558565143837894817L, -8001995443987897305L},
            new long[]{1172647708605622462L, 7398399982948371957L},
            new long[]{7856436774946896915L, 680510611894562222L},
            new long[]{1050097745681751614L, 3036734774306909045L},
            new long[]{4865176979604422828L, -3792066406251276184L},
            new long[]{-6575564165831933493L, -9154627089963453191L},
            new long[]{6011098351844705491L, 1357798180319945143L},
            new long[]{-5801430134038320622L, -4514006268603593826L},
            new long[]{6143126447145482015L, -4629632882421129540L},
            new long[]{7108354011678051220L, -3019835084059413099L},
            new long[]{5580131077607958666L, -3736919611541589538L},
            new long[]{-5948925742833405485L, 4433035962689078965L},
            new long[]{6996706797574212290L, 2222524494024118982L},
            new long[]{4112947411479991807L, -8075442511272284954L},
            new long[]{3391493124305177807L, -1794357640818340310L},
            new long[]{7571460686906008955L, 2204231467455515065L},
            new long[]{-3083173833016673268L, 2524560222652340967L},
            new long[]{5303067281599439367L, 8299366786886785537L},
            new long[]{-2923716222602515410L, -7570734694033644911L},
            new long[]{4194322267987660906L, 2522415790932526503L},
            new long[]{-1179825588028885012L, -1715878837011058229L},
            new long[]{-8384858087591876735L, 6356973785690634326L},
            new long[]{-2388144198835777857L, -7129454945145521286L},
            new long[]{6537452704461647746L, -6443150421711396841L},
            new long[]{3477203887819411728L, 2869186044641618330L},
            new long[]{-2624170559911069269L, 5442179976883194388L},
            new long[]{-3115768535310291844L, 4778804016200787146L},
            new long[]{6686204336910585070L, -4043286801771084322L},
            new long[]{5349153839972573855L, 6439434138245902059L},
            new long[]{7566839810031878885L, -5503615292306696343L},
            new long[]{-5686942687778618443L, 7398511876837980061L},
            new long[]{-5273868366821978217L, 6293417171872013533L},
            new long[]{7585289301394099782L, -4126823998199788802L},
            new long[]{-1216164671958926353L, 5471373973816395575L},
            new long[]{8260133377620154250L, -4478135660904357613L},
            new long[]{509040604296640150L, 8611671125475138115L},
            new long[]{8596775479301357693L, 7273920349583570402L},
            new long[]{4694787788337483779L, -5788911738341058820L},
            new long[]{-7720754622233122333L, -4257214613232839154L},
            new long[]{6421463191169156363L, 1329694002877980488L},
            new long[]{8481721280238831729L, 2137137484314633069L},
            new long[]{-461452472408437364L, -4706686830547667844L},
            new long[]{-4666416284000387730L, 2347740635391808857L},
            new long[]{3023685946053340254L, 1002208017678420490L}
    };


    /**
     * Exposes the roll system that the looters and other callers share with rollGear. The seed and
     * rarity-override state set here applies to every user of it.
     */
    public MilitaryGearRollSystem getMilitaryGearRollSystem() {
        return militaryGearRollSystem;
    }

    /**
     * Exposes the auto looter, for example so callers can check whether it is waiting for queue
     * space.
     */
    public AutoLooter getAutoLooter() {
        return autoLooter;
    }

    /**
     * A single Cost object reused for every shovel spend. consumeShovel overwrites its count
     * before each transaction, which is why overlapping spends are refused.
     */
    private final Cost<ICurrency> shovelCost;
    /**
     * The manual and auto looters each keep a reference back to this system, and whichever one is
     * current is driven by onGameTick.
     */
    private final ManualLooter manualLooter;
    private final AutoLooter autoLooter;
    private final MilitaryGearRollSystem militaryGearRollSystem;
    /**
     * Null while idle. isLooting, isAutoLooting and getLootProgress all read this field,
     * startManualLoot and startAutoLoot set it, and stopLoot clears it.
     */
    private ILooter currentLooter;
    /**
     * True while the fixed seed set at game start is in effect. onLoot checks it so the threshold
     * test only runs until the seed has been cleared once.
     */
    private boolean seededLoot;

    // Guard against overlapping shovel spends while a previous transaction is still in flight.
    private boolean shovelSpendInFlight;

    /**
     * Returns the current cheat multiplier, which is always finite and positive because the setter
     * rejects anything else.
     */
    public float getCheatLootSpeedMultiplier() {
        return cheatLootSpeedMultiplier;
    }

    /**
     * Divides the loot duration in getLootDurationSeconds. A value of 2 halves each loot.
     */
    private float cheatLootSpeedMultiplier = DEFAULT_CHEAT_LOOT_SPEED_MULTIPLIER;


    /**
     * On game start, the fixed seed is applied only if the saved spent-loot count is still below
     * the threshold. A save with 299 loots gets it, and a save with 300 does not.
     */
    @EventHandler
    public void onGameStart(GameStartEvent event) {
        final MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
        if (missionsData.getLootsUsed() < FIXED_SEED_BEFORE_LOOTS_AMOUNT) {
            militaryGearRollSystem.setSeed(FIXED_SEED);
            seededLoot = true;
        }
    }

    /**
     * Runs after consumeShovel has already raised the spent-loot count, so the check here sees the
     * new total. Going from 299 to 300 clears the seed on that same spend.
     */
    @EventHandler
    public void onLoot(LootShovelUsedEvent event) {
        // After the seed has been cleared, or if it was never set this session, every further
        // shovel event returns here at no cost.
        if (!seededLoot) {
            return;
        }

        final MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
        if (missionsData.getLootsUsed() >= FIXED_SEED_BEFORE_LOOTS_AMOUNT) {
            // make loot normal again after the fixed-seed loots are used up
            militaryGearRollSystem.clearSeed();
            seededLoot = false;
        }
    }

    /**
     * Advances the current looter by the frame delta. When nothing is looting, ticks are ignored.
     */
    @EventHandler
    public void onGameTick(GameTickEvent event) {
        if (currentLooter != null) {
            currentLooter.update(event.delta);
        }
    }


    /**
     * Builds the shared shovel cost and both looters before registering for events, so handlers
     * never see these fields unset.
     */
    public LootingSystem() {
        // The cost starts at one shovel. consumeShovel sets the real count for each spend.
        shovelCost = Cost.make(CustomCurrency.LOOT_SHOVEL, 1, true);

        manualLooter = new ManualLooter(this);
        autoLooter = new AutoLooter(this);
        militaryGearRollSystem = new MilitaryGearRollSystem();

        // Registration happens last in the constructor. From here on, game start, tick and
        // shovel-used events reach this instance.
        API.get(EventModule.class).registerEventListener(this);
    }

    /**
     * Reads the shovel balance into a pooled BigNumber and compares it with one. The pooled number
     * is freed on both return paths, so no pooled object is left unreturned.
     */
    public static boolean hasEnoughForLoot() {
        BigNumber temp = BigNumber.pool(0);
        CustomCurrencyBank.getAmount(CustomCurrency.LOOT_SHOVEL, temp);
        // A balance of 0 gives compareTo < 0 and returns false. Any balance of 1 or more returns
        // true.
        if (temp.compareTo(BigNumber.ONE) < 0) {
            temp.free();
            return false;
        }
        temp.free();
        return true;
    }

    /**
     * Does nothing if a loot is already running or no shovel is available. Otherwise it makes the
     * manual looter current before firing the started event, so listeners that call isLooting see
     * true.
     */
    public void startManualLoot() {
        if (isLooting()) return;
        if (!hasEnoughForLoot()) {
            return;
        }
        currentLooter = manualLooter;

        API.get(EventModule.class).quickFire(MissionItemLootStartedEvent.class);
        // The looter is reset after the event fires. Spending and rolling are handled by the
        // looter itself rather than by this method.
        manualLooter.resetAndStartOver();
    }

    /**
     * Refuses a null setting, a loot already in progress, too few shovels, or a queue that is
     * already full for this batch size.
     */
    public void startAutoLoot(AutoLootData data) {
        if (data == null) return;
        if (isLooting()) return;
        // The whole batch must be affordable. With 3 shovels used at once and only 2 in the bank,
        // the call returns without starting.
        if (CustomCurrencyBank.getAmount(CustomCurrency.LOOT_SHOVEL) < data.getNumShovelsUsedAtOnce()) return;
        // The queue must be strictly smaller than the batch size. With a batch of 3, a queue of 3
        // blocks the start and a queue of 2 allows it.
        if (getLootQueue().size >= data.getNumShovelsUsedAtOnce()) return;

        currentLooter = autoLooter;

        API.get(EventModule.class).quickFire(MissionItemLootStartedEvent.class);
        autoLooter.resetAndStartOver(data);
    }

    /**
     * Unlocks the loot and upgrade buttons on the looting page, clears the current looter so
     * isLooting turns false, and then announces that looting finished.
     */
    public void stopLoot() {
        LootingPage lootingPage = PageManager.get(LootingPage.class);
        lootingPage.getBottomPanel().getLootButton().setTouchable(Touchable.enabled);
        lootingPage.getBottomPanel().getLootUpgradeButton().setTouchable(Touchable.enabled);
        currentLooter = null;
        API.get(EventModule.class).quickFire(MissionItemLootFinishedEvent.class);
    }

    /**
     * Returns the saved array itself, not a copy. Adding, removing or clearing through it changes
     * the save data directly.
     */
    public Array<MilitaryGear> getLootQueue() {
        return API.get(SaveData.class).get().getMissionsData().getDropQueue();
    }

    /**
     * Base duration from the fight balance for the current spent-loot count, divided by the
     * player's speed multiplier and by the cheat multiplier. A 10 s base with a 2x pass boost and
     * cheat 1 gives 10 × 0.5 × 1 = 5 s. Adding a 1.5x live-fight boost makes the multiplier 3,
     * giving about 3.33 s.
     */
    public float getLootDurationSeconds() {
        int currentLoot = API.get(SaveData.class).get().getMissionsData().getLootsUsed();
        return GameData.get().getFightBalance().getLootDurationSecondsForLootsUsed(currentLoot) *
                (1f / getPlayerLootSpeedMultiplier()) *
                (1f / cheatLootSpeedMultiplier);
    }

    /**
     * True only when at least one boost raises the product above 1. Boost values at or below 1 do
     * not count.
     */
    public boolean hasPlayerLootingSpeedBoost() {
        return getPlayerLootSpeedMultiplier() > 1.0f;
    }

    /**
     * Starts at 1 and multiplies in each active source. With no looting pass and no live-fight
     * boost, the result stays 1.
     */
    private float getPlayerLootSpeedMultiplier() {
        float multiplier = 1.0f;

        // The looting pass contributes its configured auto-loot speed multiplier. This factor
        // feeds both manual and auto loot durations through getLootDurationSeconds.
        if (SubscriptionSystem.isActive(Subscription.LOOTING_PASS)) {
            multiplier *= GameData.get().getSubscriptionsData().getLootingSubscriptionData().getAutoLootSpeedMul();
        }

        // The live-fight looting boost stacks multiplicatively with the pass. For example, 2 × 1.5
        // gives 3.
        LFFLootingSpeedManager boostManager = LiveFightSystem.get().getLootingSpeedBoostManager();
        if (boostManager.isActive()) {
            multiplier *= boostManager.getBoostMul();
        }

        return multiplier;
    }

    /**
     * NaN, infinite, zero and negative values fall back to 1. This keeps the division in
     * getLootDurationSeconds finite, since 1f / 0 would produce an infinite duration.
     */
    public void setCheatLootSpeedMultiplier(float multiplier) {
        if (Float.isNaN(multiplier) || Float.isInfinite(multiplier) || multiplier <= 0f) {
            this.cheatLootSpeedMultiplier = DEFAULT_CHEAT_LOOT_SPEED_MULTIPLIER;
            return;
        }

        this.cheatLootSpeedMultiplier = multiplier;
    }

    /**
     * Salvages every queued item, then empties the saved queue and fires a single removal event
     * for the whole batch. An empty queue fires nothing.
     */
    public void sellAllQueuedItems() {
        // The queue is read through the instance registered in the API.
        Array<MilitaryGear> gears = API.get(LootingSystem.class).getLootQueue();
        if (gears.isEmpty()) return;
        sellItems(gears);
        gears.clear();
        API.get(EventModule.class).quickFire(RemovedFromLootQueueEvent.class);
    }

    /**
     * Ratio of the current looter's timer to the full loot duration. It returns 0 when idle or
     * before the timer has advanced. A timer of 2.5 s against a 5 s duration gives 0.5.
     */
    public float getLootProgress() {
        if (currentLooter == null) return 0;
        float t = currentLooter.getTimer();
        if (t <= 0) return 0;
        return t /getLootDurationSeconds();
    }

    /**
     * A loot is in progress exactly while a looter is current, whether it is manual or auto.
     */
    public boolean isLooting() {
        return currentLooter != null;
    }

    /**
     * Compares against the auto looter by reference. This is false while idle and while looting
     * manually.
     */
    public boolean isAutoLooting() {
        return currentLooter == autoLooter;
    }

    /**
     * Arms the roll system to use the next gear drop with a forced rarity.
     */
    public void armNextLootRarityOverride(MilitaryRarity rarity) {
        // A null rarity is ignored, which leaves any override already armed in the roll system
        // unchanged.
        if (rarity == null) return;
        militaryGearRollSystem.setNextRarityOverride(rarity);
    }

    /**
     * Rolls a single piece of gear. It first restores the tabled random state for early loots,
     * then picks the slot, rolls the item, reports it, attaches a skin, and records a new skin
     * drop if skins apply. The skin counter is raised and the mission manager's skin flags are
     * reset at the start of every roll.
     */
    public MilitaryGear rollGear() {
        SkinManager.incrementNewMilitaryGearSkinDropCounter();

        API.get(MissionsManager.class).setNewSkin(false);
        API.get(MissionsManager.class).setSkinDrop(false);

        MilitaryGear gear;
        boolean firstDrop = false;
        String skinId;


        SkinManager skinManager = API.get(SkinManager.class);



        SaveData saveData = API.get(SaveData.class);

        // Callers such as consumeShovel's granted callback run after the count has been raised, so
        // the first loot ever reads 1 here.
        int lootsUsed = saveData.get().getMissionsData().getLootsUsed();

        // Only counts 1 through the threshold use the table. Count 1 loads SEEDS[0], and count 0
        // or anything past the threshold leaves the generator's current state alone.
        if (lootsUsed > 0 && lootsUsed <= FIXED_SEED_BEFORE_LOOTS_AMOUNT) {
            long[] seeds = LootingSystem.SEEDS[lootsUsed - 1];
            // Setting both state words makes the rolls that follow repeat the same way for a given
            // spent-loot count.
            militaryGearRollSystem.getRandom().setState(seeds[0], seeds[1]);
        }

        // A forced skin decides the slot directly, and the random slot roll is skipped so no
        // random value is consumed for it.
        skinId = skinManager.checkForcedSkin();
        MilitarySlot slot;

        if (skinId == null) {
            slot = militaryGearRollSystem.rollSlot();
        } else {
            slot = GameData.get().getSkin(skinId).getMilitarySlot();
        }

        // The item is rolled for the chosen slot. Its rarity is read afterwards for the loot event
        // and, for slots without skins, for the dummy skin roll.
        gear = militaryGearRollSystem.rollItem(slot);

        MilitaryRarity rarity = gear.getRarity();
        // Reports one looted item of this rarity.
        InGameLootEvent.fire(1, rarity);


        // Skin rolling only happens when nothing was forced. Slots with skins use the real skin
        // roll and its threshold flag as the first-drop marker, while other slots get a
        // rarity-based dummy skin that never counts as a first drop.
        if (skinId == null) {
            if (slot.hasSkin()) {
                skinId = skinManager.rollSkin(slot);
                firstDrop = skinManager.wasLastSkinRollReachedThreshold();
            } else {
                skinId = skinManager.rollDummySkin(slot, rarity);
                firstDrop = false;
            }
        }

        // Every gear receives a skin id, whether it came from a forced, rolled or dummy skin.
        gear.setSkin(skinId);

        // The new-skin check runs only for slots with skins and only once skins are unlocked. A
        // forced skin reaches this point with firstDrop still false.
        if (slot.hasSkin() && SkinManager.areSkinsUnlocked()) {
            skinManager.checkNewSkinDrop(skinId, firstDrop);
        }

        return gear;
    }

    /**
     * Appends to the end of the saved queue and fires an added event that carries the gear.
     * Dialogs that read the queue head therefore show the oldest unhandled item first.
     */
    public void addGearToLootQueue(MilitaryGear gear) {
        SaveData saveData = API.get(SaveData.class);
        saveData.get().getMissionsData().getDropQueue().add(gear);
        EventModule eventModule = API.get(EventModule.class);

        // The event comes from the module's free pool and is filled in before being fired.
        AddedToLootQueueEvent addedToLootQueueEvent = eventModule.obtainFreeEvent(AddedToLootQueueEvent.class);
        addedToLootQueueEvent.setGear(gear);
        eventModule.fireEvent(addedToLootQueueEvent);
    }

    /**
     * Drops the oldest queued item at index 0 without salvaging it, then fires a removal event. An
     * empty queue is a no-op and fires nothing.
     */
    private void popLootQueue() {
        Array<MilitaryGear> gears = getLootQueue();
        if (gears.isEmpty()) return;
        gears.removeIndex(0);

        API.get(EventModule.class).quickFire(RemovedFromLootQueueEvent.class);
    }

    /**
     * When auto-looted skins are waiting, passes the saved skin map and duplicate counts to the
     * autolooted-skins screen, shows it, and then clears the saved auto-loot skin queue. An empty
     * map returns before any screen is touched.
     */
    public void tryToShowQueuedSkins() {
        MissionsSaveData missionsSaveData = API.get(SaveData.class).get().getMissionsData();


        ObjectMap<String, Boolean> skinsQueue = missionsSaveData.getSkinsQueue();
        if (skinsQueue.isEmpty()) {
            return;
        }

        ObjectIntMap<String> duplicateCountMap = missionsSaveData.getSkinDuplicateQueueCounts();

        AutolootedSkinsDropScreen autolootedSkinsDropScreen = CustomScreenManager.get(AutolootedSkinsDropScreen.class);
        autolootedSkinsDropScreen.setData(skinsQueue, duplicateCountMap);
        CustomScreenManager.show(AutolootedSkinsDropScreen.class);

        missionsSaveData.clearAutoLootSkinQueue();
    }

    /**
     * Opens the drop dialog for the given gear without marking it as part of a dismiss chain.
     */
    public void showDroppedItemDialog(MilitaryGear gear) {
        showDroppedItemDialog(gear, false);
    }

    /**
     * Looks up the item equipped in the same slot so the dialog can compare the two. It then
     * refreshes the pending-loot notification, since the shown item affects what is pending.
     * Unlike the no-argument overload, this one does not check whether the dialog is already open.
     */
    public void showDroppedItemDialog(MilitaryGear gear, boolean afterDismiss) {
        MilitaryGear equippedGear = MilitaryGearManager.getSaveData().getEquippedGear(gear.getSlot());
        DialogManager.get(MissionLootDropDialog.class).setData(gear, equippedGear, afterDismiss);
        DialogManager.get(MissionLootDropDialog.class).show();

        NotificationsManager.updateNotificationState(LootPendingNotification.class);
    }

    /**
     * Opens the queue head in chain mode (afterDismiss true) so that handling it can lead on to
     * the next item. An empty queue does nothing.
     */
    public void openFirstQueuedItemInChain() {
        Array<MilitaryGear> gears = getLootQueue();
        if (gears.isEmpty()) return;
        showDroppedItemDialog(gears.first(), true);
    }

    /**
     * Chooses between the queue dialog and the single-item dialog based on queue size. During auto
     * loot it first tells the auto looter to wait for queue space, because showDroppedItemDialog()
     * refuses to open while the auto looter is running and not waiting.
     */
    public void showPopupDialog() {
        Array<MilitaryGear> queue = getLootQueue();
        if (queue.isEmpty()) return;
        if (isAutoLooting()) {
            autoLooter.waitForQueueSpace();
        }
        // Two or more items open the list dialog. Exactly one opens the single-item dialog
        // directly.
        if (queue.size > 1) {
            showQueueDialog();
        } else {
            showDroppedItemDialog();
        }
    }

    /**
     * Does nothing if the queue dialog is already open or the queue is empty. Otherwise it
     * refreshes the dialog's data before showing it.
     */
    public void showQueueDialog() {
        if (DialogManager.isOpen(LootQueueDialog.class)) return;
        SaveData data = API.get(SaveData.class);
        Array<MilitaryGear> queue = data.get().getMissionsData().getDropQueue();
        if (queue.isEmpty()) return;
        DialogManager.get(LootQueueDialog.class).setData();
        DialogManager.show(LootQueueDialog.class);
    }

    /**
     * Shows the queue head in non-chain mode. It returns early if the dialog is already open, if
     * the queue is empty, or if an auto loot is running without waiting for space.
     */
    public void showDroppedItemDialog() {
        if (DialogManager.isOpen(MissionLootDropDialog.class)) return;
        SaveData data = API.get(SaveData.class);
        Array<MilitaryGear> queue = data.get().getMissionsData().getDropQueue();
        if (queue.isEmpty()) return;
        // while auto looting, only show once the auto looter waits for queue space
        if (currentLooter == autoLooter && !autoLooter.isWaitingForQueueSpace()) return;
        MilitaryGear gear = queue.first();
        MilitaryGear equippedGear = MilitaryGearManager.getSaveData().getEquippedGear(gear.getSlot());
        DialogManager.get(MissionLootDropDialog.class).setData(gear, equippedGear, false);
        DialogManager.get(MissionLootDropDialog.class).show();

        NotificationsManager.updateNotificationState(LootPendingNotification.class);
    }

    /**
     * Spends the given number of shovels through a save-data transaction. On success it raises the
     * spent-loot count by that amount, fires the shovel-used event, and runs onGranted. On failure
     * it reports to the offer system and runs onDenied. A null callback is skipped.
     */
    public void consumeShovel(int quantity, Runnable onGranted, Runnable onDenied) {
        // Zero or negative amounts are denied at once without touching the shared cost or the
        // in-flight flag.
        if (quantity <= 0) {
            if (onDenied != null) {
                onDenied.run();
            }
            return;
        }
        // Only one spend may be pending at a time because the shared cost's count is overwritten
        // per call. A second call made before either callback runs is denied and logged.
        if (shovelSpendInFlight) {
            log.warn("Ignoring overlapping shovel spend while previous spend is still in flight. amount={}", quantity);
            if (onDenied != null) {
                onDenied.run();
            }
            return;
        }
        shovelSpendInFlight = true;
        // The count is set on the shared cost just before the transaction that reads it.
        shovelCost.setCount(quantity);
        SaveData saveData = API.get(SaveData.class);
        saveData.performSafeTransaction(shovelCost, "loot_page", "loot_shovel", () -> {
            // The flag is cleared before the caller's callback runs, so a callback that
            // immediately starts another spend is not refused as overlapping.
            shovelSpendInFlight = false;
            MissionsSaveData missionsData = saveData.get().getMissionsData();
            // The count is raised before the event fires, so onLoot's threshold check and any roll
            // made in onGranted see the new total. Spending 2 at 298 leaves 300.
            missionsData.setLootsUsed(missionsData.getLootsUsed() + quantity);
            LootShovelUsedEvent.fire(quantity);
            if (onGranted != null) {
                onGranted.run();
            }
        }, () -> {
            // The denied path also clears the flag, so a failed transaction does not block later
            // spends.
            shovelSpendInFlight = false;
            API.get(OfferSystem.class).reportRelevancy(2, 2, 2.0f);
            if (onDenied != null) {
                onDenied.run();
            }
        });
    }

    /**
     * Salvaging is delegated entirely to the gear manager. These helpers do not touch the queue.
     */
    public void sellItem(MilitaryGear gear) {
        MilitaryGearManager.salvage(gear);
    }

    public void sellItems(Array<MilitaryGear> gears) {
        MilitaryGearManager.salvageAll(gears);
    }

    public void dismissDroppedItem(MilitaryGear gear) {
        dismissDroppedItem(gear, false);
    }

    /**
     * Removes the gear from the queue by identity and salvages it. If the gear was not queued,
     * nothing is salvaged and no next dialog opens. In chain mode, a remaining queue opens its new
     * head.
     */
    public void dismissDroppedItem(MilitaryGear gear, boolean showing) {
        Array<MilitaryGear> queue = getLootQueue();
        // The identity flag on removeValue means only this exact object is removed, even if
        // another queued item compares equal.
        if (queue.removeValue(gear, true)) {
            API.get(EventModule.class).quickFire(RemovedFromLootQueueEvent.class);
            sellItem(gear);
        } else {
            return;
        }
        // The next dialog is opened in chain mode again, so dismissing can step through the whole
        // queue one item at a time.
        if (showing && queue.notEmpty()) {
            showDroppedItemDialog(queue.first(), true);
        }
    }

    public void equipDroppedItem(MilitaryGear gear) {
        equipDroppedItem(gear, false);
    }

    /**
     * Removes the gear from the queue by identity, equips it, and saves at once. It then opens the
     * next head in chain mode if asked and the queue is not empty. Gear that is not in the queue
     * is ignored.
     */
    public void equipDroppedItem(MilitaryGear gear, boolean showing) {
        Array<MilitaryGear> queue = getLootQueue();
        if (queue.removeValue(gear, true)) {
            API.get(EventModule.class).quickFire(RemovedFromLootQueueEvent.class);
            // equip salvages the gear that the slot held before.
            MilitaryGearManager.equip(gear);
            // Unlike dismissing, equipping writes the save right after the equipment change.
            API.get(SaveData.class).save();
        } else {
            return;
        }
        if (showing && queue.notEmpty()) {
            showDroppedItemDialog(queue.first(), true);
        }
    }

}
