varying vec4 value;

void main()
{
    gl_FragColor = value;
}
