// The page hook of LoginHeaderPlugin: shows the page header on the login page, so no blank band
// is left above the form.
(function () {
    window.showHeaderAtLogin = function () {
        var header = document.querySelector('header');
        if (header) header.style.display = 'block';
        document.body.style.marginTop = '0';
    };
})();
