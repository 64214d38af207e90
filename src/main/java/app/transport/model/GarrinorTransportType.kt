package app.transport.model

/**
 * Kind of cableway facility or station (also the station type of GarrinorStationPoiDetails).
 */
enum class GarrinorTransportType {
    CABLE_CAR,
    CHAIRLIFT,
    FUNICULAR,
    GONDOLA,
    SKILIFT,
    OTHER_TRANSPORT_TYPE
}
