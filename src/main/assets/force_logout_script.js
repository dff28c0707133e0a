// The page hooks of ForceLogoutPlugin: log the user out by the page's own logout button (#btn-logout).
(function () {
    function logout() {
        var button = document.querySelector('#btn-logout');
        if (button) button.click();
    }
    // Called on the first page finished after start and when the idle countdown ends.
    window.doForceLogout = window.doForceLogout || logout;
    // Called when the app comes back after more than five minutes in the background.
    window.doForceLogoutAfterBackground = window.doForceLogoutAfterBackground || logout;
})();
