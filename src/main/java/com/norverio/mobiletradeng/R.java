package com.norverio.mobiletradeng;

public final class R {

    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int white = 2131034854;

        private color() {
        }
    }

    public static final class drawable {
        public static int about = 2131165304;
        public static int all_docs = 2131165305;
        public static int data_transfer = 2131165316;
        public static int finish = 2131165322;
        public static int firm_choise = 2131165323;
        public static int ic_launcher_background = 2131165328;
        public static int ic_launcher_foreground = 2131165329;
        public static int icon = 2131165338;
        public static int icon2 = 2131165339;
        public static int inet_start = 2131165340;
        public static int info = 2131165341;
        public static int new_point = 2131165402;
        public static int order_history = 2131165415;
        public static int pay = 2131165416;
        public static int sales = 2131165417;
        public static int sales_report = 2131165418;
        public static int send_data = 2131165419;
        public static int send_photo = 2131165420;
        public static int settings = 2131165421;
        public static int stock = 2131165422;
        public static int unsended = 2131165426;
        public static int update = 2131165427;

        private drawable() {
        }
    }

    public static final class id {
        public static int AddInfo = 2131230721;
        public static int AllDates = 2131230722;
        public static int AlloveBlocked = 2131230723;
        public static int ArrivalDateEditText = 2131230724;
        public static int AskPrice = 2131230725;
        public static int CatalogImage = 2131230729;
        public static int ChangeArrivalMinus = 2131230730;
        public static int ChangeArrivalPlus = 2131230731;
        public static int ChangeCodePageType = 2131230732;
        public static int ChangeConnectionType = 2131230733;
        public static int ChangeFormType = 2131230734;
        public static int ChangeGroups = 2131230735;
        public static int ChangeMaxCount = 2131230736;
        public static int ChangeMaxCountUnUsed = 2131230737;
        public static int ChangePasswordID = 2131230738;
        public static int ChangePasswordScreenType = 2131230739;
        public static int ChangePriceType = 2131230740;
        public static int ChangeProductGroups = 2131230741;
        public static int ChangeSummaPay = 2131230742;
        public static int ChangeWarehouse = 2131230743;
        public static int ClearFilter = 2131230744;
        public static int ClearTТ = 2131230745;
        public static int Client_Adress_EditText = 2131230746;
        public static int Client_DataDog_EditText = 2131230747;
        public static int Client_EDRPOU_EditText = 2131230748;
        public static int Client_INN_EditText = 2131230749;
        public static int Client_Name_EditText = 2131230750;
        public static int Client_Name_TVText = 2131230751;
        public static int Client_NomDog_EditText = 2131230752;
        public static int Client_NomSvid_EditText = 2131230753;
        public static int Client_Passport_EditText = 2131230754;
        public static int Client_PayDayDog_EditText = 2131230755;
        public static int Client_Person_EditText = 2131230756;
        public static int Client_Phone_EditText = 2131230757;
        public static int CodePageTypeEditText = 2131230758;
        public static int CommentEditText = 2131230759;
        public static int Comment_EditText = 2131230760;
        public static int Connection12 = 2131230761;
        public static int Connection13 = 2131230762;
        public static int Connection14 = 2131230763;
        public static int Connection22 = 2131230764;
        public static int Connection23 = 2131230765;
        public static int Connection24 = 2131230766;
        public static int Connection25 = 2131230767;
        public static int ConnectionTypeEditText = 2131230768;
        public static int DateBlock = 2131230769;
        public static int DateChange = 2131230770;
        public static int DateEditText = 2131230771;
        public static int DateFromEditText = 2131230772;
        public static int DateToEditText = 2131230773;
        public static int DecriptionEditText = 2131230774;
        public static int DeleteAllOrders = 2131230775;
        public static int Deleted = 2131230776;
        public static int FileNameEditText = 2131230778;
        public static int FinCout = 2131230779;
        public static int FormType = 2131230780;
        public static int FromChangePlus = 2131230781;
        public static int GroupsEditText = 2131230782;
        public static int HideWithoutStocks = 2131230783;
        public static int IMEIEditText = 2131230784;
        public static int IgnoreDebt = 2131230785;
        public static int InPacks = 2131230786;
        public static int KeepDocs = 2131230787;
        public static int KeepDocsEditText = 2131230788;
        public static int KeysEditText = 2131230789;
        public static int KeysTop = 2131230790;
        public static int LeftTopScroll = 2131230791;
        public static int LicenseCorpEditText = 2131230792;
        public static int LicenseEditText = 2131230793;
        public static int LinearLayout1 = 2131230794;
        public static int MakeOrderToday = 2131230796;
        public static int MaxCountEditText = 2131230797;
        public static int MaxCountUnUsedEditText = 2131230798;
        public static int MessageEditText = 2131230799;
        public static int MinSum = 2131230800;
        public static int MinSumEditText = 2131230801;
        public static int OperatorProcessing = 2131230803;
        public static int OrderNomenklaturaByCode = 2131230804;
        public static int OrderNumEditText = 2131230805;
        public static int PasswordEditText = 2131230806;
        public static int PasswordLocalPhotoEditText = 2131230807;
        public static int PayNow = 2131230808;
        public static int PayNowTypeOrder = 2131230809;
        public static int PaySummaEditText = 2131230810;
        public static int PaySummaRealEditText = 2131230811;
        public static int PaySummaWithoutEditText = 2131230812;
        public static int PayWithDiscountNow = 2131230813;
        public static int PayWithPrint = 2131230814;
        public static int PictureHeight = 2131230815;
        public static int PictureWeight = 2131230816;
        public static int Press0 = 2131230817;
        public static int Press1 = 2131230818;
        public static int Press2 = 2131230819;
        public static int Press3 = 2131230820;
        public static int Press4 = 2131230821;
        public static int Press5 = 2131230822;
        public static int Press6 = 2131230823;
        public static int Press7 = 2131230824;
        public static int Press8 = 2131230825;
        public static int Press9 = 2131230826;
        public static int PressBack = 2131230827;
        public static int PressM = 2131230828;
        public static int PressNone = 2131230829;
        public static int PressOK = 2131230830;
        public static int PriceTypeEditText = 2131230831;
        public static int ProductGroupsEditText = 2131230832;
        public static int SaveSettings = 2131230838;
        public static int ScreenTypeEditText = 2131230839;
        public static int SearchProduct = 2131230840;
        public static int SearchТТ = 2131230841;
        public static int SearchТТEditText = 2131230842;
        public static int SelfDelivery = 2131230843;
        public static int ServerIPInternetEditText = 2131230844;
        public static int ServerIPLocalEditText = 2131230845;
        public static int ServerIPLocalPhotoEditText = 2131230846;
        public static int ServerIPLocalPortPhotoEditText = 2131230847;
        public static int ServerPortEditText = 2131230848;
        public static int ShowAllTT = 2131230849;
        public static int ShowFocusedProducts = 2131230850;
        public static int ShowUpProducts = 2131230851;
        public static int Spinner01 = 2131230852;
        public static int Spinner02 = 2131230853;
        public static int Spinner03 = 2131230854;
        public static int StocksWithoutSales = 2131230855;
        public static int SummaPay = 2131230856;
        public static int TT_Adress_EditText = 2131230859;
        public static int TT_NAME = 2131230860;
        public static int TT_NAME_EditText = 2131230861;
        public static int TT_OutCity_EditText = 2131230862;
        public static int TT_Person_EditText = 2131230863;
        public static int TT_Phone_EditText = 2131230864;
        public static int ToChangePlus = 2131230865;
        public static int TotalLine = 2131230866;
        public static int TotalLine2 = 2131230867;
        public static int TwoTypeOrder = 2131230868;
        public static int UnUseGPS = 2131230869;
        public static int UnWorkWithoutGPS = 2131230870;
        public static int UprCout = 2131230871;
        public static int UprTypeOrder = 2131230872;
        public static int UseFotoOrder = 2131230873;
        public static int UserIDEditText = 2131230874;
        public static int UserLocalPhotoEditText = 2131230875;
        public static int UserNameEditText = 2131230876;
        public static int WarehouseEditText = 2131230877;
        public static int WithoutPay = 2131230878;
        public static int action_settings = 2131230932;
        public static int buttonPrint = 2131230965;
        public static int listViewPairedDevices = 2131231104;
        public static int llToast = 2131231106;
        public static int llToastContent = 2131231107;
        public static int text1 = 2131231310;
        public static int text1a = 2131231311;
        public static int text1b = 2131231312;
        public static int text1c = 2131231313;
        public static int text2 = 2131231314;
        public static int text3 = 2131231315;
        public static int text4 = 2131231316;
        public static int text5 = 2131231317;
        public static int text6 = 2131231318;
        public static int text7 = 2131231319;
        public static int textA1 = 2131231320;
        public static int textA2 = 2131231321;
        public static int textA3 = 2131231322;
        public static int textH = 2131231324;
        public static int textKF = 2131231325;
        public static int textKU = 2131231326;
        public static int textView3 = 2131231331;
        public static int textdolgy = 2131231335;
        public static int textview1 = 2131231342;
        public static int textview2 = 2131231343;
        public static int textview4 = 2131231344;
        public static int tvTextToast = 2131231361;
        public static int tvTitleToast = 2131231362;

        private id() {
        }
    }

    public static final class layout {
        public static int about_program = 2131427356;
        public static int activity_main = 2131427357;
        public static int all_documents = 2131427358;
        public static int answers = 2131427359;
        public static int answers_row = 2131427360;
        public static int capture_photo = 2131427361;
        public static int capture_photo_row = 2131427362;
        public static int databases = 2131427364;
        public static int databases_row = 2131427365;
        public static int doc_data = 2131427381;
        public static int doc_data_new_client = 2131427382;
        public static int doc_data_pay = 2131427383;
        public static int doc_data_pay_selected = 2131427384;
        public static int doc_data_pay_selected_row = 2131427385;
        public static int doc_data_questionnaire = 2131427386;
        public static int doc_data_return = 2131427387;
        public static int doc_data_storecheck = 2131427388;
        public static int doc_delivery = 2131427389;
        public static int dolgy = 2131427390;
        public static int dolgy_kontra = 2131427391;
        public static int dolgy_row = 2131427392;
        public static int external_files_row = 2131427393;
        public static int extrenal_files = 2131427394;
        public static int info = 2131427395;
        public static int info_row = 2131427396;
        public static int keys = 2131427397;
        public static int keys_amount = 2131427398;
        public static int list_of_items = 2131427399;
        public static int messages = 2131427419;
        public static int new_database = 2131427452;
        public static int nomenklarura_group = 2131427453;
        public static int nomenklatura = 2131427454;
        public static int nomenklatura_catalog = 2131427455;
        public static int nomenklatura_row = 2131427456;
        public static int order_history = 2131427463;
        public static int order_history_row = 2131427464;
        public static int p_doc_data_selected = 2131427465;
        public static int p_doc_data_selected_questionnaire = 2131427466;
        public static int p_doc_data_selected_row = 2131427467;
        public static int p_doc_data_selected_row_questionnaire = 2131427468;
        public static int p_doc_data_selected_row_storecheck = 2131427469;
        public static int p_doc_data_selected_storecheck = 2131427470;
        public static int p_documents = 2131427471;
        public static int p_documents_row = 2131427472;
        public static int p_dolgy = 2131427473;
        public static int p_dolgy_row = 2131427474;
        public static int p_nomenklatura = 2131427475;
        public static int p_nomenklatura_row = 2131427476;
        public static int password = 2131427477;
        public static int plan_delivery = 2131427478;
        public static int plan_delivery_row = 2131427479;
        public static int plan_visitov = 2131427480;
        public static int plan_visitov_row = 2131427481;
        public static int print = 2131427482;
        public static int project_settings = 2131427483;
        public static int project_settings_user = 2131427484;
        public static int questionnaire_templates = 2131427485;
        public static int questionnaire_templates_row = 2131427486;
        public static int report_debt = 2131427487;
        public static int report_debt_row = 2131427488;
        public static int report_manufacturers = 2131427489;
        public static int report_manufacturers_row = 2131427490;
        public static int report_progress = 2131427491;
        public static int report_progress_row = 2131427492;
        public static int report_rest = 2131427493;
        public static int report_rest_row = 2131427494;
        public static int report_sales = 2131427495;
        public static int report_sales_row = 2131427496;
        public static int report_tt_sales = 2131427497;
        public static int report_tt_sales_row = 2131427498;
        public static int s_doc_data_selected = 2131427499;
        public static int s_doc_data_selected_questionnaire = 2131427500;
        public static int s_doc_data_selected_row = 2131427501;
        public static int s_doc_data_selected_row_questionnaire = 2131427502;
        public static int s_doc_data_selected_row_storecheck = 2131427503;
        public static int s_doc_data_selected_storecheck = 2131427504;
        public static int s_documents = 2131427505;
        public static int s_documents_row = 2131427506;
        public static int storecheck_templates = 2131427510;
        public static int storecheck_templates_row = 2131427511;
        public static int toast = 2131427513;
        public static int torg_tochki = 2131427514;
        public static int torg_tochki_group = 2131427515;
        public static int torg_tochki_row = 2131427516;

        private layout() {
        }
    }

    public static final class menu {
        public static int menu = 2131558400;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int dkt = 2131755008;
        public static int nkt = 2131755009;

        private raw() {
        }
    }

    public static final class string {
        public static int AddMerchantsFromDocument = 2131820544;
        public static int Additional = 2131820545;
        public static int AdminPassword = 2131820546;
        public static int AllDates = 2131820547;
        public static int AllDocuments = 2131820548;
        public static int AllTT = 2131820549;
        public static int Author = 2131820550;
        public static int Availability = 2131820551;
        public static int Cancel = 2131820552;
        public static int CannotConnectLicenseServer = 2131820553;
        public static int CertificateNDS = 2131820554;
        public static int ClientName = 2131820555;
        public static int ClientRequestsBill = 2131820556;
        public static int Close = 2131820557;
        public static int Comment = 2131820558;
        public static int Company = 2131820559;
        public static int CompanySelect = 2131820560;
        public static int DataTransfer = 2131820561;
        public static int DatabaseFile = 2131820562;
        public static int DatabaseListIsEmpty = 2131820563;
        public static int Date = 2131820564;
        public static int DebtReport = 2131820565;
        public static int DeleteFile = 2131820566;
        public static int DeliveWithoutPayment = 2131820567;
        public static int DeliveryDate = 2131820568;
        public static int Description = 2131820569;
        public static int DiscountForPaymentWasOffered = 2131820570;
        public static int DontSend = 2131820571;
        public static int DontSendPayment = 2131820572;
        public static int DotDotDot = 2131820573;
        public static int DotDotDotShort = 2131820574;
        public static int DownloadingHasEndedUp = 2131820575;
        public static int EDRPOU = 2131820576;
        public static int Email = 2131820577;
        public static int ErrorPreparingCoordinates = 2131820578;
        public static int ErrorPreparingDocuments = 2131820579;
        public static int ErrorPreparingMerchants = 2131820580;
        public static int ErrorPreparingNewClients = 2131820581;
        public static int ErrorPreparingPayments = 2131820582;
        public static int FileTransfer = 2131820583;
        public static int FilesFromOffice = 2131820584;
        public static int Filter = 2131820585;
        public static int FinishDay = 2131820586;
        public static int Group = 2131820587;
        public static int INN = 2131820588;
        public static int IgnoreDebts = 2131820589;
        public static int ImportStocks = 2131820590;
        public static int Including = 2131820591;
        public static int License = 2131820592;
        public static int LicenseCorp = 2131820593;
        public static int LoadingUptade = 2131820594;
        public static int ManufacturerPart = 2131820595;
        public static int MerchIsActiveFrom = 2131820596;
        public static int Mistake = 2131820597;
        public static int MistakeOccuredDuringDownload = 2131820598;
        public static int Name = 2131820599;
        public static int NewDataBase = 2131820600;
        public static int NewDay = 2131820601;
        public static int NewVisit = 2131820602;
        public static int NoConnection = 2131820603;
        public static int NoLicenseOnWebSite = 2131820604;
        public static int NoPhotoTypes = 2131820605;
        public static int NoQuestionnaireTemplates = 2131820606;
        public static int NoRightFileSystem = 2131820607;
        public static int NoSDCard = 2131820608;
        public static int NoServerConnection = 2131820609;
        public static int NoStoreCheckTemplates = 2131820610;
        public static int NonOutlets = 2131820611;
        public static int NonSelectedDocuments = 2131820612;
        public static int Number = 2131820613;
        public static int OpenFile = 2131820614;
        public static int OperatorProcessingNecessary = 2131820615;
        public static int OrderNumber = 2131820616;
        public static int OrdersForOffice = 2131820617;
        public static int PasportData = 2131820618;
        public static int Password = 2131820619;
        public static int PaymentSum = 2131820620;
        public static int PlanFactReport = 2131820621;
        public static int PriceType = 2131820622;
        public static int ProgramWillWorkInDemoMode = 2131820623;
        public static int ReadyToPayInCash = 2131820624;
        public static int Reports = 2131820625;
        public static int SalesByBrands = 2131820626;
        public static int SalesByItems = 2131820627;
        public static int SalesHistory = 2131820628;
        public static int SalesReport = 2131820629;
        public static int ScreenType = 2131820630;
        public static int SelectingForFin = 2131820631;
        public static int SelectingForUpr = 2131820632;
        public static int SelfDelivery = 2131820633;
        public static int SendOrders = 2131820634;
        public static int SendPhote = 2131820635;
        public static int ServerIsBusy = 2131820636;
        public static int SoftwareName = 2131820637;
        public static int StocksConsideringSales = 2131820638;
        public static int TakeLater = 2131820639;
        public static int TechSupport = 2131820640;
        public static int ToAddNewVisitTouchTheScreen = 2131820641;
        public static int TransferError = 2131820642;
        public static int TransferIsOver = 2131820643;
        public static int UpDateHasBeenDownloaded = 2131820644;
        public static int User = 2131820645;
        public static int Version = 2131820646;
        public static int Warehouse = 2131820647;
        public static int WebPage = 2131820648;
        public static int WrongLicense = 2131820649;
        public static int about = 2131820677;
        public static int action_settings = 2131820678;
        public static int add = 2131820679;
        public static int app_name = 2131820681;
        public static int escape_sequences = 2131820695;
        public static int imei = 2131820701;
        public static int mistake = 2131820741;
        public static int nothing = 2131820804;
        public static int paired_devices = 2131820805;
        public static int print = 2131820811;
        public static int settings = 2131820816;
        public static int text_data = 2131820820;
        public static int user_id = 2131820821;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_MobileTradeNG = 2131886200;
        public static int Theme_MobileTradeNG = 2131886706;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;

        private xml() {
        }
    }
}
