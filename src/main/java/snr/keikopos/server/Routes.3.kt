package snr.keikopos.server

import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post

// Route-registration helpers for the OTP, registry and POS data endpoints.
// Each helper attaches a group of HTTP handlers to a route; the handler factories
// are declared elsewhere in this file.

private fun installRoutesLambda2(otpService: OtpService, registryService: RegistryService, route: io.ktor.server.routing.Route) {
                        // The OTP is issued here, and /verify-otp and /register-with-otp below
                        // both use the same otpService, so they work against the OTP state this
                        // handler creates.
                        route.post("/send-otp", routeHandler6_1(otpService))
                        // This /Sync sits on the parent route passed into this helper.
                        // installRoutesLambda4_0_0 registers another /Sync on whatever route it is
                        // given, and the two do not clash as long as those parent routes differ.
                        route.get("/Sync", routeHandler6_2(registryService))
                        // {email} captures exactly one path segment. Characters such as '@' and
                        // '.' match, but an address containing '/' would not reach this handler.
                        route.get("/Email/{email}", routeHandler6_3(registryService))
                        route.post("/verify-otp", routeHandler6_4(otpService))
                        // --- REGISTER WITH OTP ---
            route.post("/register-with-otp", routeHandler6_5(otpService, registryService))
}

/**
 * Unlike the helper above, this one takes registryService first. Callers must pass the arguments
 * in this order.
 */
private fun installRoutesLambda3(registryService: RegistryService, otpService: OtpService, route: io.ktor.server.routing.Route) {
                        // --- LOGIN MASTER ---
            route.post("/login-master", routeHandler7_1(registryService))

                        // --- PASSWORD RESET ---
            route.post("/reset-password-request", routeHandler7_2(registryService, otpService))
            // The reset is split into two steps: /reset-password-request uses both services first,
            // then this handler completes it. This handler also receives otpService, so completing
            // the reset goes through the OTP service as well.
            route.post("/reset-password", routeHandler7_3(otpService, registryService))

            // --- SUBSCRIPTION & LICENSE REFRESH ---
            route.post("/update-subscription", routeHandler7_4(registryService))
            // This handler takes only registryService, so refreshing a license does not go through
            // the OTP service.
            route.post("/refresh-license", routeHandler7_5(registryService))
}

private fun installRoutesLambda4_0_0(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                    // This is the only GET in this set of single-endpoint helpers. Each of the
                    // next five registers only a POST /Batch on its own route.
                    route.get("/Sync", routeHandler8_2_1_1(registryService))
}

private fun installRoutesLambda4_0_1(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                    // Each of these single-handler helpers is bound to a different parent route by
                    // its caller. The repeated "/Batch" paths therefore do not overlap.
                    route.post("/Batch", routeHandler8_2_2_1(registryService))
}

private fun installRoutesLambda4_0_2(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                            route.post("/Batch", routeHandler8_2_3_1(registryService))
}

private fun installRoutesLambda4_0_3(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                            route.post("/Batch", routeHandler8_2_4_1(registryService))
}

private fun installRoutesLambda4_0_4(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                            route.post("/Batch", routeHandler8_2_5_1(registryService))
}

private fun installRoutesLambda4_0_5(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                            route.post("/Batch", routeHandler8_2_6_1(registryService))
}

private fun installRoutesLambda4_0_6(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                // With no path argument, get and post answer on the parent route itself. For
                // example, GET on the route lists, and POST on the same path goes to the creation
                // handler.
                route.get(routeHandler8_2_13_1(registryService))
                route.get("/VList", routeHandler8_2_13_2(registryService))
                // "/VByKode/{kode}" and "/Kode/{kode}" are separate literal prefixes, so each kode
                // lookup reaches its own handler.
                route.get("/VByKode/{kode}", routeHandler8_2_13_3(registryService))
                // Literal segments such as "/Paged", "/Filtered" and "/Count" never compete with
                // "/{id}", because "/{id}" is registered only for DELETE.
                route.get("/Paged", routeHandler8_2_13_4(registryService))
                route.get("/Filtered", routeHandler8_2_13_5(registryService))
                route.get("/Count", routeHandler8_2_13_6(registryService))
                route.get("/TotalCount", routeHandler8_2_13_7(registryService))
                // {kode} takes a single segment, so a kode containing '/' would not match this
                // route.
                route.get("/Kode/{kode}", routeHandler8_2_13_8(registryService))
                route.post(routeHandler8_2_13_9(registryService))
                route.post("/Batch", routeHandler8_2_13_10(registryService))
                // Deletion is addressed by {id}. The creation POST above has no id in its path.
                route.delete("/{id}", routeHandler8_2_13_11(registryService))
}

private fun installRoutesLambda4_0_7(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                // This route exposes a lookup by kode under "/Barang/{kode}" plus a creation POST,
                // but no batch endpoint.
                route.get("/Barang/{kode}", routeHandler8_2_14_1(registryService))
                route.post(routeHandler8_2_14_2(registryService))
}

private fun installRoutesLambda4_0_8(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                route.get("/Barang/{kode}", routeHandler8_2_15_1(registryService))
                route.post("/Batch", routeHandler8_2_15_2(registryService))
}

private fun installRoutesLambda4_0_9(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                // "/ByKode" and "/ByBarcode" have no path parameter, so the key these lookups use
                // is not part of the path.
                route.get("/ByKode", routeHandler8_2_16_1(registryService))
                route.get("/ByBarcode", routeHandler8_2_16_2(registryService))
                route.post("/Batch", routeHandler8_2_16_3(registryService))
}

private fun installRoutesLambda4_0_10(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                route.get(routeHandler8_2_17_1(registryService))
                route.get("/Paged", routeHandler8_2_17_2(registryService))
                route.get("/Filtered", routeHandler8_2_17_3(registryService))
                route.get("/Count", routeHandler8_2_17_4(registryService))
                route.get("/Kode/{kode}", routeHandler8_2_17_5(registryService))
                route.post(routeHandler8_2_17_6(registryService))
                route.post("/Batch", routeHandler8_2_17_7(registryService))
                route.delete("/{id}", routeHandler8_2_17_8(registryService))
}

private fun installRoutesLambda4_0_11(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                route.get(routeHandler8_2_18_1(registryService))
                route.get("/Paged", routeHandler8_2_18_2(registryService))
                route.get("/Filtered", routeHandler8_2_18_3(registryService))
                route.get("/Count", routeHandler8_2_18_4(registryService))
                route.get("/Kode/{kode}", routeHandler8_2_18_5(registryService))
                route.post(routeHandler8_2_18_6(registryService))
                route.post("/Batch", routeHandler8_2_18_7(registryService))
                route.delete("/{id}", routeHandler8_2_18_8(registryService))
}

private fun installRoutesLambda4_0_12(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                route.get(routeHandler8_2_19_1(registryService))
                route.post(routeHandler8_2_19_2(registryService))
                route.post("/Batch", routeHandler8_2_19_3(registryService))
                route.delete("/{id}", routeHandler8_2_19_4(registryService))
}

private fun installRoutesLambda4_0_13(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                                // This route accepts only a POST on the parent path. A GET on it
                                // has no handler here.
                                route.post(routeHandler8_2_20_1(registryService))
}

private fun installRoutesLambda4_0_14(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                route.get(routeHandler8_2_24_1(registryService))
                route.post(routeHandler8_2_24_2(registryService))
                route.post("/Batch", routeHandler8_2_24_3(registryService))
                route.delete("/{id}", routeHandler8_2_24_4(registryService))
}

private fun installRoutesLambda4_0_15(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                route.get(routeHandler8_2_28_1(registryService))
                // "/Active" is a literal segment next to the bare GET. Both are reads of the same
                // parent route.
                route.get("/Active", routeHandler8_2_28_2(registryService))
                route.post(routeHandler8_2_28_3(registryService))
                route.post("/Batch", routeHandler8_2_28_4(registryService))
}

private fun installRoutesLambda4_0_16(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                route.get(routeHandler8_2_29_1(registryService))
                route.get("/Filtered", routeHandler8_2_29_2(registryService))
                route.post(routeHandler8_2_29_3(registryService))
                route.post("/Batch", routeHandler8_2_29_4(registryService))
}

private fun installRoutesLambda4_0_17(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                route.get(routeHandler8_2_30_1(registryService))
}

private fun installRoutesLambda4_0_18(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                route.get(routeHandler8_2_31_1(registryService))
                route.post(routeHandler8_2_31_2(registryService))
                route.delete("/{id}", routeHandler8_2_31_3(registryService))
}

private fun installRoutesLambda4_0_19(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                route.get(routeHandler8_2_32_1(registryService))
}

private fun installRoutesLambda4_0_20(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                route.get("/Paged", routeHandler8_2_33_1(registryService))
                route.post(routeHandler8_2_33_2(registryService))
                route.post("/Batch", routeHandler8_2_33_3(registryService))
}

private fun installRoutesLambda4_0_21(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                route.post(routeHandler8_2_34_1(registryService))
                route.post("/Batch", routeHandler8_2_34_2(registryService))
}

private fun installRoutesLambda4_0_22(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                route.get("/Paged", routeHandler8_2_35_1(registryService))
                route.post(routeHandler8_2_35_2(registryService))
                route.post("/Batch", routeHandler8_2_35_3(registryService))
                route.delete("/{id}", routeHandler8_2_35_4(registryService))
                // A DELETE on "/{id}" can be reversed through POST "/Undelete/{id}". Both use the
                // same id, which suggests the record is kept after deletion.
                route.post("/Undelete/{id}", routeHandler8_2_35_5(registryService))
}

private fun installRoutesLambda4_0_23(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                route.get("/Paged", routeHandler8_2_36_1(registryService))
                // Transaction routes use {noTrx} rather than {id} as their key. The details GET,
                // the DELETE and the undelete all use that same key.
                route.get("/Details/{noTrx}", routeHandler8_2_36_2(registryService))
                // POST "/Details/Batch" does not collide with GET "/Details/{noTrx}" because the
                // methods differ. A GET to "/Details/Batch" would, however, be read as noTrx =
                // "Batch".
                route.post("/Details/Batch", routeHandler8_2_36_3(registryService))
                route.post(routeHandler8_2_36_4(registryService))
                route.post("/Batch", routeHandler8_2_36_5(registryService))
                // The DELETE here is keyed by noTrx, matching "/Undelete/{noTrx}" below, so a
                // removed transaction is restored by the same value.
                route.delete("/{noTrx}", routeHandler8_2_36_6(registryService))
                route.post("/Undelete/{noTrx}", routeHandler8_2_36_7(registryService))
}

private fun installRoutesLambda4_0_24(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                route.get("/Paged", routeHandler8_2_37_1(registryService))
                route.get("/Details/{noTrx}", routeHandler8_2_37_2(registryService))
                route.post("/Details/Batch", routeHandler8_2_37_3(registryService))
                route.post(routeHandler8_2_37_4(registryService))
                route.post("/Batch", routeHandler8_2_37_5(registryService))
                route.delete("/{noTrx}", routeHandler8_2_37_6(registryService))
                route.post("/Undelete/{noTrx}", routeHandler8_2_37_7(registryService))
}

private fun installRoutesLambda4_0_25(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                route.get("/Paged", routeHandler8_2_38_1(registryService))
                route.post(routeHandler8_2_38_2(registryService))
                route.post("/Batch", routeHandler8_2_38_3(registryService))
}

private fun installRoutesLambda4_0_26(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                route.get("/Paged", routeHandler8_2_39_1(registryService))
                route.post(routeHandler8_2_39_2(registryService))
                route.post("/Batch", routeHandler8_2_39_3(registryService))
}

private fun installRoutesLambda4_0_27(registryService: RegistryService, route: io.ktor.server.routing.Route) {
                // This group combines a bare-path GET, "/Paged" and "/Details/{noTrx}", but it
                // deletes and undeletes by {id}. Details are fetched by noTrx, while removal takes
                // the id.
                route.get(routeHandler8_2_40_1(registryService))
                route.get("/Paged", routeHandler8_2_40_2(registryService))
                route.get("/Details/{noTrx}", routeHandler8_2_40_3(registryService))
                route.post(routeHandler8_2_40_4(registryService))
                route.post("/Batch", routeHandler8_2_40_5(registryService))
                route.delete("/{id}", routeHandler8_2_40_6(registryService))
                route.post("/Undelete/{id}", routeHandler8_2_40_7(registryService))
}
