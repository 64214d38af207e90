package helpcontact

/**
 * The help screens HelpAndContactActivity can show (passed as a Serializable intent extra).
 */
enum class HelpAndContactScreens {
    APP_INTRODUCTION,
    SMART_DRAWING,
    MAP_INTRODUCTION,
    PANORAMA_INTRODUCTION,
}
