/*
 * Provides two fixed sample models, one for each screen mode, so the map UI can be rendered
 * without running the feature. The map sample has a selected point, two markers (only the second
 * flagged as selected) and two filters; the search sample has one result, two filters and
 * non-empty search text. The JvmName annotation fixes the class name Java callers use to reach
 * these values.
 */
@file:JvmName("PosMapViewModelKt")

package com.fenmetix.kmm.apps.features.pos.map

import com.fenmetix.kmm.system.domain.model.GeoPosition

/**
 * Marker isSelected flags are set directly here and are not derived from selectedPos the way
 * stateToModel derives them. durationMin is null, the value stateToModel produces when no travel
 * minutes are known.
 */
val mapTestViewModel = PosMapViewModel.Model.Map(
    selectedPos = PosMapViewModel.PoS(
        id = PosMapViewModel.PoS.Id("23423424"),
        name = "Example Company",
        iconUrl = "https://images.example/Icons/Greek%20Building.png",
        distanceMeter = "20m",
        durationMin = null,
        info = "Graz sdfas",
        openingHours = { null }
    ), posMarkers = listOf(
        PosMapViewModel.PosMarker(
            id = PosMapViewModel.PoS.Id("resource"),
            position = GeoPosition(latitude =46.953211, longitude = 15.914832),
            iconUrl = "https://images.example/Icons/Greek%20Building.png",
            isSelected = false
        ),
        PosMapViewModel.PosMarker(
            id = PosMapViewModel.PoS.Id("resource1"),
            position = GeoPosition(latitude =46.963211,  longitude = 15.924832),
            iconUrl = "https://images.example/Icons/Greek%20Building.png",
            isSelected = true
        )
    ), search = "", listOf<PosMap.Filter>(
        PosMap.Filter(id = 0, name = "Test", isSelected = false, iconUrl="https://images.example/Icons/Greek%20Building.png"),
        PosMap.Filter(id = 0, name = "Test", isSelected = true, iconUrl="https://images.example/Icons/Greek%20Building.png")
    )
)

/**
 * Covers the Search branch: one result, a query string and one selected filter out of two.
 */
val searchTestViewModel = PosMapViewModel.Model.Search(
    result = listOf(PosMapViewModel.PoS(
        id = PosMapViewModel.PoS.Id("23423424"),
        name = "Example Company",
        iconUrl = "https://images.example/Icons/Greek%20Building.png",
        distanceMeter = "20m",
        durationMin = null,
        info = "Graz sdfas",
        openingHours = { null })),
    filters = listOf(
        PosMap.Filter(id = 0, name = "Restaurant", isSelected = false, iconUrl="https://images.example/Icons/Greek%20Building.png"),
        PosMap.Filter(id = 1, name = "Cafe", isSelected = true, iconUrl="https://images.example/Icons/Greek%20Building.png")
    ),
    search = "dsafsa")
